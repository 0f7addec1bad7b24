package com.pelmetor.filemanager.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.pelmetor.filemanager.R;
import com.pelmetor.filemanager.mvvm.model.FileItem;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.util.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Files and the URIs handed to other apps: content URIs of the app's FileProvider, view intents
 * and the path helpers of the file operations.
 */
public final class FileUriProvider {
    public static final String AUTHORITY = "com.pelmetor.filemanager.fileprovider";

    private FileUriProvider() {
    }

    public static File getFileFromUri(Uri uri) {
        return FileUtils.uriToFile(uri);
    }

    /**
     * ".ext" in lower case with the dot, or "" when the name has none.
     */
    public static String getExtension(String name) {
        return FileUtils.getExtension(name);
    }

    public static Uri getUri(FileItem item) {
        return FileProvider.getUriForFile(SelectionManager.getAppContext(), AUTHORITY, item.getFile());
    }

    /**
     * ACTION_VIEW on the item's content URI with its MIME type, readable by the viewer.
     */
    public static Intent getOpenIntent(FileItem item, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(item), item.getMimeType());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void openFileItem(FileItem item, Context context) {
        try {
            context.startActivity(getOpenIntent(item, context));
        } catch (ActivityNotFoundException e) {
            ErrorLogger.log(e);
            Toast.makeText(context, R.string.application_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean hasNoDefaultApp(ResolveInfo ri) {
        return ri == null || FileUtils.isResolverActivity(ri);
    }

    /**
     * The absolute paths of the file and, for a folder, of everything beneath it.
     */
    public static List<String> getPaths(File file) {
        List<String> paths = new ArrayList<>();
        MediaScanHelper.collectPaths(paths, file);
        return paths;
    }

    /**
     * Deletes the file or the whole folder; false when anything stayed.
     */
    public static boolean deleteRecursively(File file) {
        return FileUtils.deleteRecursive(file);
    }
}
