package com.pelmetor.filemanager.mvvm.model.storage;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.annotation.Nullable;
import android.support.v4.provider.DocumentFile;

import com.pelmetor.filemanager.android.util.FileUriProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

/**
 * Reaches files through the storage access framework, by way of a document tree the user granted
 * (persisted by DefaultAccessChecker). A tree of volume "primary" is the external storage folder;
 * any other volume is mounted at /storage/&lt;volume id&gt;.
 */
public final class StorageAccessHelper {

    private StorageAccessHelper() {
    }

    /**
     * The granted tree holding the file, or null.
     */
    @Nullable
    public static Uri findTreeUri(Context context, File file) {
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.isWritePermission() && getRelativePath(permission.getUri(), file) != null) {
                return permission.getUri();
            }
        }
        return null;
    }

    /**
     * The document of an existing file, or null when no granted tree holds it.
     */
    @Nullable
    public static DocumentFile findDocumentFile(Context context, File file) {
        return getDocument(context, file, false);
    }

    /**
     * Creates the folder, and any missing parent, as documents; null on failure.
     */
    @Nullable
    public static DocumentFile createDirectory(Context context, File directory) {
        DocumentFile parent = getDocument(context, directory.getParentFile(), true);
        return parent == null ? null : parent.createDirectory(directory.getName());
    }

    /**
     * Creates an empty file of the given MIME type, and any missing parent; null on failure.
     */
    @Nullable
    public static DocumentFile createFile(Context context, File file, String mimeType) {
        DocumentFile parent = getDocument(context, file.getParentFile(), true);
        return parent == null ? null : parent.createFile(mimeType, file.getName());
    }

    public static OutputStream openOutputStream(DocumentFile document, Context context)
            throws FileNotFoundException {
        return context.getContentResolver().openOutputStream(document.getUri());
    }

    /**
     * Deletes the file or folder with the File API, else through its document.
     */
    public static boolean delete(Context context, File file) {
        if (FileUriProvider.deleteRecursively(file)) {
            return true;
        }
        DocumentFile document = findDocumentFile(context, file);
        return document != null && document.delete();
    }

    /**
     * Walks from the root of the tree holding the file down to it, creating missing folders when
     * asked.
     */
    @Nullable
    private static DocumentFile getDocument(Context context, File file, boolean createFolders) {
        Uri tree = findTreeUri(context, file);
        if (tree == null) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, tree);
        for (String name : getRelativePath(tree, file).split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            DocumentFile child = document.findFile(name);
            if (child == null && createFolders) {
                child = document.createDirectory(name);
            }
            if (child == null) {
                return null;
            }
            document = child;
        }
        return document;
    }

    /**
     * The file's path below the tree's folder ("" for the folder itself), or null when the tree
     * does not hold it. Tree ids read "volume:path", as the external storage provider writes them.
     */
    @Nullable
    private static String getRelativePath(Uri tree, File file) {
        String treeId = DocumentsContract.getTreeDocumentId(tree);
        int colon = treeId.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String volume = treeId.substring(0, colon);
        File root = "primary".equals(volume)
                ? Environment.getExternalStorageDirectory() : new File("/storage", volume);
        String base = new File(root, treeId.substring(colon + 1)).getAbsolutePath();
        String path = file.getAbsolutePath();
        if (path.equals(base)) {
            return "";
        }
        String prefix = base.endsWith("/") ? base : base + "/";
        return path.startsWith(prefix) ? path.substring(prefix.length()) : null;
    }
}
