/*
 * Shows short toasts on the outcome of file operations. Each public method names one message and
 * hands its string resource to show, which posts the toast to the main looper.
 */
package com.pelmetor.filemanager.android.ui.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelmetor.filemanager.R;

/**
 * Short toasts on the outcome of file operations. The tasks call it from worker threads, so each
 * toast is posted to the main thread.
 */
public class ResultNotifier {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ResultNotifier(Context context) {
        // The application context is kept so a notifier held by a running task does not hold on to
        // the activity.
        this.context = context.getApplicationContext();
    }

    public void showAccessGranted() {
        show(R.string.access_granted);
    }

    public void showFolderCreated() {
        show(R.string.folder_created);
    }

    public void showFolderCreationFailed() {
        show(R.string.folder_creation_failed);
    }

    public void showDeleted() {
        show(R.string.delete_success);
    }

    public void showDeleteFailed() {
        show(R.string.delete_failure);
    }

    public void showRenamed() {
        show(R.string.rename_success);
    }

    public void showRenameFailed() {
        show(R.string.rename_failure);
    }

    /**
     * The resource id is posted as it is and resolved only when the toast is made on the main
     * thread.
     */
    private void show(final int text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
