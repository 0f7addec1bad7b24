/*
 * Moves the items of a MoveRequest into one destination directory, reporting progress, success and
 * failure through a ProgressNotifier keyed by taskId. A shared TransferStrategy loop handles
 * progress and media scanning for every item, while RenameStrategy moves by File.renameTo and
 * CopyStrategy, the document fallback, copies through CopyTask and then deletes the source.
 */
package com.pelmetor.filemanager.mvvm.fileoperation;

import android.content.Context;

import com.pelmetor.filemanager.android.fragment.FileListFragment;
import com.pelmetor.filemanager.android.util.FileUriProvider;
import com.pelmetor.filemanager.android.util.MediaScanHelper;
import com.pelmetor.filemanager.android.util.TaskNotifications;
import com.pelmetor.filemanager.mvvm.model.FileItem;
import com.pelmetor.filemanager.mvvm.model.storage.StorageAccessHelper;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.progress.ProgressNotifier;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.progress.ProgressNotifierFactory;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request.CopyRequest;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request.MoveRequest;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class MoveTask extends Task<MoveRequest> {
  private final ProgressNotifier progressListener;
  private final Context context;

  public MoveTask(Context context, ProgressNotifier progressListener) {
    this.context = context.getApplicationContext();
    this.progressListener = progressListener;
  }

  public boolean moveFiles(MoveRequest request) {
    return new RenameStrategy().transferAll(request);
  }

  public boolean copyFiles(MoveRequest request) {
    return new CopyStrategy().transferAll(request);
  }

  @Override
  public void prepare(MoveRequest request) {}

  @Override
  public void finish(boolean success, MoveRequest request) {
    if (success) {
      progressListener.onSuccess(taskId, request.getFile());
      // Only the destination listing is refreshed here.
      FileListFragment.notifyDirectoryChanged(context, request.getFile());
    } else {
      progressListener.onFailure(taskId, request.getFile());
    }
  }

  @Override
  public void onFinish() {}

  @Override
  public void onCancel() {
    TaskNotifications.cancel(taskId, context);
  }

  @Override
  public boolean allowsRetry() {
    return true;
  }

  @Override
  public boolean execute(MoveRequest request) {
    return moveFiles(request);
  }

  @Override
  public boolean executeWithDocumentFile(MoveRequest request) {
    return copyFiles(request);
  }

  private abstract class TransferStrategy {
    boolean transferAll(MoveRequest request) {
      File destination = request.getFile();
      List<FileItem> files = request.getItems();
      int i = 0;

      boolean success = true;

      for (FileItem file : files) {
        // The index is taken before incrementing, so with three items progress reports 0, 1 and 2
        // out of 3.
        progressListener.onProgress(taskId, destination, file.getFile(), i++, files.size());

        File realSourceFile = file.getFile().getAbsoluteFile();
        // Each item keeps its name and lands directly inside the destination.
        File realTargetFile = new File(destination, file.getName());
        // Source paths are gathered before the transfer, since afterwards they no longer exist and
        // can only be rescanned from this list.
        List<String> sourcePaths = FileUriProvider.getPaths(realSourceFile);
        boolean moveSuccessful = transferOne(file, realTargetFile);

        if (moveSuccessful) {
          // The old paths and the new location are both scanned, so the media index drops the
          // former and picks up the latter.
          MediaScanHelper.scanPaths(context, sourcePaths);
          if (realTargetFile.isDirectory()) {
            MediaScanHelper.scanDirectory(context, realTargetFile);
          } else {
            MediaScanHelper.scanFile(context, realTargetFile);
          }
        }
        // A failed item makes the result false without stopping the others.
        success &= moveSuccessful;
      }
      return success;
    }

    protected abstract boolean transferOne(FileItem sourceFile, File targetFile);
  }

  private class RenameStrategy extends TransferStrategy {

    @Override
    protected boolean transferOne(FileItem sourceFile, File targetFile) {
      File realFile = sourceFile.getFile();
      // File.renameTo returns false instead of throwing when the move cannot be done.
      return realFile.renameTo(targetFile);
    }
  }

  // Copies through the document API, then deletes the source.
  private class CopyStrategy extends TransferStrategy {

    @Override
    protected boolean transferOne(FileItem file, File targetFile) {
      // A fresh CopyTask is made per item, with its own notifier from ProgressNotifierFactory.
      CopyTask copyTask =
          new CopyTask(context, ProgressNotifierFactory.create());
      // The copy goes into the target's parent, which is the destination; the source is deleted
      // only when the copy succeeded, because && skips the second call otherwise.
      return copyTask.executeWithDocumentFile(
              CopyRequest.create(Collections.singletonList(file), targetFile.getParentFile()))
          && StorageAccessHelper.delete(context, file.getFile());
    }
  }
}
