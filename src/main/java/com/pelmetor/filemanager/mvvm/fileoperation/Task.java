/*
 * Defines the life cycle TaskExecutor drives for each file operation: prepare, execute, an
 * optional executeWithDocumentFile retry, then finish, or onCancel and onFinish while access is
 * requested; a Request carries the operation's target file.
 */
package com.pelmetor.filemanager.mvvm.fileoperation;

import android.support.annotation.NonNull;

import java.io.File;
import java.util.UUID;

public abstract class Task<A extends Task.Request> {
  /**
   * Random id that tasks use to key their notifications.
   */
  protected final int taskId = UUID.randomUUID().hashCode();

  public abstract boolean allowsRetry();

  abstract void prepare(A request);

  public abstract boolean execute(A request);

  // Fallback used when plain file access failed and document access is available.
  public abstract boolean executeWithDocumentFile(A request);

  abstract void finish(boolean success, A request);

  abstract void onFinish();

  abstract void onCancel();

  public abstract static class Request {
    @NonNull private final File file;

    protected Request(@NonNull File file) {
      this.file = file;
    }

    @NonNull
    protected File getFile() {
      return file;
    }
  }
}
