/*
 * Copies each requested item into the destination folder, recursing through folders and writing
 * either with plain file streams or through documents of a granted tree, depending on which
 * execute entry point runs. Progress is reported once per top-level item, before its copy, and
 * each copied item is handed to the media scanner. finish turns the overall result into a success
 * or failure report and, on success, a directory refresh. A failed item does not stop the rest;
 * the result is true only when every item copied.
 */
package com.pelmetor.filemanager.mvvm.fileoperation;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import com.pelmetor.filemanager.android.fragment.FileListFragment;
import com.pelmetor.filemanager.android.util.ErrorLogger;
import com.pelmetor.filemanager.android.util.MediaScanHelper;
import com.pelmetor.filemanager.android.util.TaskNotifications;
import com.pelmetor.filemanager.mvvm.model.FileItem;
import com.pelmetor.filemanager.mvvm.model.storage.StorageAccessHelper;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.progress.ProgressNotifier;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request.CopyRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class CopyTask extends Task<CopyRequest> {
  private static final int BUFFER_SIZE = 8192;
  private final ProgressNotifier progressListener;
  private final Context context;

  public CopyTask(Context context, ProgressNotifier progressListener) {
    // Keeps the application context, so the task does not hold on to an activity.
    this.context = context.getApplicationContext();
    this.progressListener = progressListener;
  }

  @Override
  void prepare(CopyRequest request) {}

  @Override
  void finish(boolean success, CopyRequest request) {
    if (success) {
      progressListener.onSuccess(taskId, request.getFile());
      FileListFragment.notifyDirectoryChanged(context, request.getFile());
    } else {
      progressListener.onFailure(taskId, request.getFile());
    }
  }

  @Override
  void onFinish() {}

  @Override
  void onCancel() {
    // Removes the task's notification, which is keyed by the same task id.
    TaskNotifications.cancel(taskId, context);
  }

  @Override
  public boolean allowsRetry() {
    return true;
  }

  @Override
  public boolean execute(CopyRequest request) {
    return copyAll(request, false);
  }

  @Override
  public boolean executeWithDocumentFile(CopyRequest request) {
    return copyAll(request, true);
  }

  private boolean copyAll(CopyRequest request, boolean useDocuments) {
    File destination = request.getFile();
    List<FileItem> files = request.getItems();
    boolean success = true;

    for (int i = 0; i < files.size(); i++) {
      File source = files.get(i).getFile();
      // The index is zero-based and sent before the copy, so three items report 0, 1 and 2 of 3
      // and the bar never reaches full.
      progressListener.onProgress(taskId, destination, source, i, files.size());

      // The copy keeps the item's name inside the destination directory.
      File target = new File(destination, source.getName());
      boolean copied = copy(source, target, useDocuments);
      if (copied) {
        // A folder copy scans the folder and every path beneath it.
        if (target.isDirectory()) {
          MediaScanHelper.scanDirectory(context, target);
        } else {
          MediaScanHelper.scanFile(context, target);
        }
      }
      // Keeps going after failures, like MoveTask.
      success &= copied;
    }
    return success;
  }

  private boolean copy(File source, File target, boolean useDocuments) {
    // Pasting a copy into its own folder would truncate the source before reading it.
    if (source.getAbsoluteFile().equals(target.getAbsoluteFile())) {
      return true;
    }
    if (source.isDirectory()) {
      // Listed before the target exists, so a folder pasted into itself is copied once.
      File[] children = source.listFiles();
      // A null listing means the source folder could not be read. An existing target folder is
      // reused, so the children merge into it; otherwise it is created, with its parents, first.
      if (children == null || !(target.isDirectory() || createDirectory(target, useDocuments))) {
        return false;
      }
      boolean success = true;
      for (File child : children) {
        // Using &= keeps copying the remaining children after one fails, and the folder reports
        // false if any of them did.
        success &= copy(child, new File(target, child.getName()), useDocuments);
      }
      return success;
    }
    // Both streams close when the block ends; if opening the output throws, the input is still
    // closed and the copy counts as failed.
    try (InputStream in = new FileInputStream(source);
        OutputStream out = openOutput(target, useDocuments)) {
      byte[] buffer = new byte[BUFFER_SIZE];
      int read;
      // read returns -1 at the end of the stream, which ends the loop.
      while ((read = in.read(buffer)) > 0) {
        out.write(buffer, 0, read);
      }
    } catch (IOException e) {
      ErrorLogger.log(e);
      return false;
    }
    return true;
  }

  private boolean createDirectory(File directory, boolean useDocuments) {
    // Both branches also create any missing parent folders.
    return useDocuments
        ? StorageAccessHelper.createDirectory(context, directory) != null
        : directory.mkdirs();
  }

  private OutputStream openOutput(File file, boolean useDocuments) throws FileNotFoundException {
    if (!useDocuments) {
      return new FileOutputStream(file);
    }
    // A null document becomes a FileNotFoundException, which is an IOException, so copy logs it
    // and returns false.
    DocumentFile document = StorageAccessHelper.createFile(context, file, "application/octet-stream");
    if (document == null) {
      throw new FileNotFoundException(file.getAbsolutePath());
    }
    return StorageAccessHelper.openOutputStream(document, context);
  }
}
