/*
 * Renames one file or directory from a RenameRequest's source to its target, with File.renameTo
 * or, as the document fallback, a DocumentFile rename. prepare records the source's old paths in
 * collectedPaths before the rename; finish uses them to rescan the old locations and then scans
 * the new one, alongside the result notice and a listing refresh.
 */
package com.pelmetor.filemanager.mvvm.fileoperation;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import com.pelmetor.filemanager.android.fragment.FileListFragment;
import com.pelmetor.filemanager.android.ui.notification.ResultNotifier;
import com.pelmetor.filemanager.android.util.MediaScanHelper;
import com.pelmetor.filemanager.mvvm.model.storage.StorageAccessHelper;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request.RenameRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RenameTask extends Task<RenameRequest> {
    private final ResultNotifier notifier;
    private final Context context;
    /**
     * Filled by prepare and read by finish, so prepare must run first for old entries to be
     * rescanned.
     */
    private List<String> collectedPaths = new ArrayList<>();

    public RenameTask(Context context, ResultNotifier notifier) {
        this.context = context;
        this.notifier = notifier;
    }

    public boolean renameTarget(RenameRequest request) {
        File source = request.getSource();
        File target = request.getFile();

        // An existing target is not replaced: the rename fails and the source stays in place.
        return !target.exists() && source.renameTo(target);
    }

    public boolean renameViaDocument(RenameRequest request) {
        File source = request.getSource();
        DocumentFile documentFile;
        if (request.getFile().exists()) {
            // The name is taken: the rename fails, as in renameTarget.
            return false;
        } else {
            documentFile = StorageAccessHelper.findDocumentFile(context, source);
            // DocumentFile.renameTo takes a display name, so only the target's name is used and
            // the item stays in the source's directory.
            return documentFile != null && documentFile.renameTo(request.getFile().getName());
        }
    }

    @Override
    protected void prepare(RenameRequest request) {
        collectPath(request);
    }

    // Remembers the old paths so they can be rescanned after the rename.
    protected void collectPath(RenameRequest request) {
        File file = request.getSource();
        // A directory adds the paths MediaScanHelper.collectPaths gathers from it; a file adds
        // only its own absolute path.
        if (file.isDirectory()) {
            MediaScanHelper.collectPaths(collectedPaths, file);
        } else {
            collectedPaths.add(file.getAbsolutePath());
        }
    }

    @Override
    protected void finish(boolean success, RenameRequest request) {
        if (success) {
            notifier.showRenamed();
            File target = request.getFile();
            // The parent of the target is the directory whose listing changed.
            FileListFragment.notifyDirectoryChanged(context, target.getParentFile());
            MediaScanHelper.scanPaths(context, collectedPaths);
            // isFile is checked on the renamed target, so a directory goes to scanDirectory.
            if (target.isFile()) {
                MediaScanHelper.scanFile(context, target);
            } else {
                MediaScanHelper.scanDirectory(context, target);
            }
        } else {
            // On failure collectedPaths is left unused and no scan runs.
            notifier.showRenameFailed();
        }
    }

    @Override
    protected void onFinish() {

    }

    @Override
    protected void onCancel() {

    }

    @Override
    public boolean allowsRetry() {
        return true;
    }

    @Override
    public boolean execute(RenameRequest request) {
        return renameTarget(request);
    }

    @Override
    public boolean executeWithDocumentFile(RenameRequest request) {
        return renameViaDocument(request);
    }
}
