/*
 * Runs a Task through its life cycle and, when plain file access fails, either retries it through
 * the document API or asks the AccessChecker for access and reruns it once granted.
 */
package com.pelmetor.filemanager.mvvm.fileoperation;

import com.pelmetor.filemanager.android.ui.notification.ResultNotifier;
import com.pelmetor.filemanager.mvvm.model.storage.access.AccessChecker;

public class TaskExecutor {
  private final AccessChecker accessChecker;
  private final ResultNotifier notifier;

  TaskExecutor(AccessChecker accessChecker, ResultNotifier notifier) {
    this.accessChecker = accessChecker;
    this.notifier = notifier;
  }

  public <O extends Task<T>, T extends Task.Request> void run(O task, T request) {
    task.prepare(request);

    boolean success = task.execute(request);
    // Success, or a task that refuses retries, goes straight to finish.
    if (!success && task.allowsRetry()) {
      if (accessChecker.hasAccess(request.getFile())) {
        if (accessChecker.usesDocumentFile()) {
          // Without document access the failed result stands and finish reports it.
          success = task.executeWithDocumentFile(request);
        }

        task.finish(success, request);
      } else {
        task.onCancel();

        // The task is run again once access has been granted.
        accessChecker.requestAccess(
            request.getFile(),
            new AccessChecker.Callback() {
              @Override
              public void onGranted() {
                // The rerun starts from prepare, so the task's prepare step runs again.
                run(task, request);
              }

              @Override
              public void onDenied() {
                // On denial finish is never called; onFinish ends the task.
                task.onFinish();
              }

              @Override
              public void onDocumentAccessGranted() {
                notifier.showAccessGranted();
                run(task, request);
              }
            });
      }
    } else {
      task.finish(success, request);
    }
  }
}
