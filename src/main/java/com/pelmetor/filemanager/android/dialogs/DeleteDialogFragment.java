/*
 * Confirms and deletes the chosen files. The dialog shows the item count, and OK builds a
 * DeleteTask and a DeleteRequest that carries the items and the parent folder of the first item.
 * The executor then runs them on a new thread, so the deletion never blocks the main thread.
 */
package com.pelmetor.filemanager.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.pelmetor.filemanager.R;
import com.pelmetor.filemanager.mvvm.fileoperation.DeleteTask;
import com.pelmetor.filemanager.mvvm.fileoperation.TaskExecutorFactory;
import com.pelmetor.filemanager.mvvm.model.FileItem;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request.DeleteRequest;

import java.util.ArrayList;

/**
 * Asks before deleting the items of "org.openintents.extra.DIALOG_FILE"; on OK a DeleteTask runs
 * off the main thread and the folder of the first item is refreshed.
 */
public class DeleteDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<FileItem> items =
                getArguments().getParcelableArrayList("org.openintents.extra.DIALOG_FILE");
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delete_title)
                .setMessage(getString(R.string.delete_confirm, items.size()))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no items OK just closes the dialog; delete needs at least one,
                        // since it reads the first item's folder.
                        if (!items.isEmpty()) {
                            delete(items);
                        }
                    }
                })
                .create();
    }

    private void delete(ArrayList<FileItem> items) {
        final Context activity = getActivity();
        // Made here: the task builds its progress dialog on the main thread, from the activity.
        final DeleteTask task = new DeleteTask(activity);
        // All items are assumed to share the first item's folder; the request carries only that
        // one.
        final DeleteRequest request = new DeleteRequest(items.toArray(new FileItem[0]),
                items.get(0).getFile().getParentFile());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The executor blocks this worker thread while the task runs.
                TaskExecutorFactory.createExecutor(activity).run(task, request);
            }
        }).start();
    }
}
