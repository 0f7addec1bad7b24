/*
 * Deletes the items of a DeleteRequest, first with plain file calls and, as the fallback, through
 * document handles, while an indeterminate, non-cancelable progress dialog is shown. Every touch
 * of the dialog goes through runOnMainThread, so calls from prepare, finish, onFinish and onCancel
 * made on a worker thread are posted to a Handler on the main looper. After each deletion the
 * paths gathered beforehand go to the media scanner, and finish notifies the user, dismisses the
 * dialog and broadcasts the paths that are gone.
 */
package com.pelmetor.filemanager.mvvm.fileoperation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.provider.DocumentFile;

import com.pelmetor.filemanager.R;
import com.pelmetor.filemanager.android.fragment.FileListFragment;
import com.pelmetor.filemanager.android.ui.notification.ResultNotifier;
import com.pelmetor.filemanager.android.util.FileUriProvider;
import com.pelmetor.filemanager.android.util.MediaScanHelper;
import com.pelmetor.filemanager.mvvm.model.FileItem;
import com.pelmetor.filemanager.mvvm.model.storage.StorageAccessHelper;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request.DeleteRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteTask extends Task<DeleteRequest> {
    private final ResultNotifier notifier;
    private final Handler handler;
    private final Context context;
    private ProgressDialog progressDialog;

    public DeleteTask(Context context) {
        // The handler is bound to the main looper, so posted work always runs on the main thread.
        handler = new Handler(context.getMainLooper());
        notifier = new ResultNotifier(context);
        this.context = context.getApplicationContext();
        // The dialog is built with the context passed in, not the application context kept in the
        // field; when posted, this is queued on the same Handler ahead of the later showProgress
        // post, which runs its posts in order.
        runOnMainThread(() -> createProgressDialog(context));
    }

    private void createProgressDialog(Context context) {
        progressDialog = new ProgressDialog(context);
    }

    public boolean deleteFiles(DeleteRequest request) {
        FileItem[] files = request.getItems();
        boolean success = true;
        for (FileItem file : files) {
            File realFile = file.getFile();
            // Paths are read before deletion, since the removed tree can no longer be listed
            // afterwards.
            List<String> paths = FileUriProvider.getPaths(realFile);
            boolean deleted = FileUriProvider.deleteRecursively(realFile);
            // One failure makes the result false but the loop goes on, so the other items are
            // still deleted.
            success &= deleted;
            if (deleted) {
                MediaScanHelper.scanPaths(context, paths);
            }
        }
        return success;
    }

    public boolean deleteDocuments(DeleteRequest request) {
        FileItem[] files = request.getItems();
        boolean success = true;
        for (FileItem file : files) {
            DocumentFile documentFile = StorageAccessHelper.findDocumentFile(context, file.getFile());
            List<String> paths = FileUriProvider.getPaths(file.getFile());
            // An item with no matching document handle counts as a failed deletion.
            boolean deleted = documentFile != null && documentFile.delete();
            success &= deleted;
            if (deleted) {
                MediaScanHelper.scanPaths(context, paths);
            }
        }
        return success;
    }

    public void prepare(DeleteRequest request) {
        runOnMainThread(this::showProgress);
    }

    private void showProgress() {
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.deleting));
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    public void finish(boolean success, DeleteRequest request) {
        runOnMainThread(() -> onDeleted(success, request));
    }

    private void onDeleted(boolean success, DeleteRequest request) {
        if (success) {
            notifier.showDeleted();
            FileListFragment.notifyDirectoryChanged(context, request.getFile());
        } else {
            notifier.showDeleteFailed();
        }
        progressDialog.dismiss();
        // Lists showing the items drop those that are gone, on both outcomes.
        ArrayList<String> deletedPaths = new ArrayList<>();
        // Each item is checked again, so after a partial failure only the missing ones are sent;
        // with three items and one failing, two paths go out under the key data.
        for (FileItem item : request.getItems()) {
            if (!item.getFile().exists()) {
                deletedPaths.add(item.getFile().getAbsolutePath());
            }
        }
        context.sendBroadcast(new Intent("com.pelmetor.sharetransferfile.DeleteBroadcastReceiver")
                .putStringArrayListExtra("data", deletedPaths));
    }

    private void dismissProgress() {
        progressDialog.dismiss();
    }

    @Override
    public void onFinish() {
        runOnMainThread(this::dismissProgress);
    }

    private void cancelProgress() {
        progressDialog.cancel();
    }

    @Override
    public void onCancel() {
        runOnMainThread(this::cancelProgress);
    }

    // The progress dialog may only be touched from the main thread.
    private void runOnMainThread(Runnable runnable) {
        // When already on the main thread the runnable runs at once, so the work is done before
        // this method returns.
        if (Looper.myLooper() != context.getMainLooper()) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    public boolean allowsRetry() {
        return true;
    }

    @Override
    public boolean execute(DeleteRequest request) {
        return deleteFiles(request);
    }

    @Override
    public boolean executeWithDocumentFile(DeleteRequest request) {
        return deleteDocuments(request);
    }
}
