/*
 * Adapts ProgressNotifier to the paste notifications: progress shows the current item's name and
 * the destination, while success and failure show the result for that destination.
 */
package com.pelmetor.filemanager.mvvm.model.storage.fileoperation.progress;

import android.content.Context;

import com.pelmetor.filemanager.android.util.TaskNotifications;
import com.pelmetor.sharetransferfile.SelectionManager;

import java.io.File;

/**
 * Progress shown as a notification per task (its id is the task id), in the application context.
 */
public final class ProgressNotifierFactory {

    private ProgressNotifierFactory() {
    }

    public static ProgressNotifier create() {
        // Read once when create runs, so SelectionManager.setAppContext must have been called
        // before; later changes do not reach this notifier.
        final Context context = SelectionManager.getAppContext();
        return new ProgressNotifier() {
            @Override
            public void onProgress(int taskId, File destination, File current, int index, int total) {
                // Only the file name of the current item is shown, not its path.
                TaskNotifications.showPasteProgress(index, total, current.getName(), destination, taskId, context);
            }

            @Override
            public void onSuccess(int taskId, File destination) {
                TaskNotifications.showPasteResult(true, taskId, destination, context);
            }

            @Override
            public void onFailure(int taskId, File destination) {
                TaskNotifications.showPasteResult(false, taskId, destination, context);
            }
        };
    }
}
