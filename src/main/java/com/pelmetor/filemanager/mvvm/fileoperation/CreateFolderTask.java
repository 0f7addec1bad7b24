/*
 * Creates the directory named by a CreateFolderRequest, with mkdirs on plain files or through
 * StorageAccessHelper as the document fallback, then reports the result with a ResultNotifier and
 * refreshes the parent directory's listing.
 */
package com.pelmetor.filemanager.mvvm.fileoperation;

import android.content.Context;

import com.pelmetor.filemanager.android.fragment.FileListFragment;
import com.pelmetor.filemanager.android.ui.notification.ResultNotifier;
import com.pelmetor.filemanager.mvvm.model.storage.StorageAccessHelper;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request.CreateFolderRequest;

import java.io.File;

public class CreateFolderTask extends Task<CreateFolderRequest> {
  private final ResultNotifier notifier;
  private final Context context;

  public CreateFolderTask(Context context) {
    this.context = context;
    notifier = new ResultNotifier(context);
  }

  /**
   * A folder that already exists counts as success; otherwise mkdirs also creates any missing
   * parent directories.
   */
  public boolean createFolder(CreateFolderRequest request) {
    File file = request.getFile();

    return file.exists() || file.mkdirs();
  }

  public boolean createFolderOrDocument(CreateFolderRequest request) {
    File file = request.getFile();
    // The document route succeeds when StorageAccessHelper returns a non-null handle for the new
    // directory.
    return file.exists() || StorageAccessHelper.createDirectory(context, file) != null;
  }

  public void finish(boolean success, CreateFolderRequest request) {
    if (success) {
      notifier.showFolderCreated();
      // The parent is refreshed because the new folder appears in its listing.
      FileListFragment.notifyDirectoryChanged(context, request.getFile().getParentFile());
    } else {
      notifier.showFolderCreationFailed();
    }
  }

  @Override
  public void onFinish() {}

  @Override
  public void onCancel() {}

  public void prepare(CreateFolderRequest request) {}

  @Override
  public boolean allowsRetry() {
    return true;
  }

  @Override
  public boolean execute(CreateFolderRequest request) {
    return createFolder(request);
  }

  public boolean executeWithDocumentFile(CreateFolderRequest request) {
    return createFolderOrDocument(request);
  }
}
