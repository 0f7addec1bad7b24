/*
 * Builds a TaskExecutor whose access checker and notifier share the given context; the private
 * constructor keeps the factory from being instantiated or subclassed from outside.
 */
package com.pelmetor.filemanager.mvvm.fileoperation;

import android.content.Context;

import com.pelmetor.filemanager.android.ui.notification.ResultNotifier;
import com.pelmetor.filemanager.mvvm.model.storage.access.DefaultAccessChecker;

public abstract class TaskExecutorFactory {
  private TaskExecutorFactory() {}

  public static TaskExecutor createExecutor(Context context) {
    return new TaskExecutor(
        new DefaultAccessChecker(context),
        new ResultNotifier(context));
  }
}
