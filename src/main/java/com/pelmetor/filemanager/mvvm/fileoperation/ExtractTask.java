/*
 * Unpacks one or more zip archives from an ExtractRequest into its destination directory, entry by
 * entry, updating a progress notification keyed by taskId. Two inner strategies share the same
 * walk through the archives and differ only in how directories and output streams are made:
 * FileExtractStrategy uses java.io, SafExtractStrategy goes through StorageAccessHelper. Any
 * failing entry stops the whole extraction, and finish then deletes the destination before
 * rescanning it and showing the result.
 */
package com.pelmetor.filemanager.mvvm.fileoperation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.provider.DocumentFile;

import com.pelmetor.filemanager.android.fragment.FileListFragment;
import com.pelmetor.filemanager.android.util.ErrorLogger;
import com.pelmetor.filemanager.android.util.FileManagerUtils;
import com.pelmetor.filemanager.android.util.MediaScanHelper;
import com.pelmetor.filemanager.android.util.TaskNotifications;
import com.pelmetor.filemanager.mvvm.model.FileItem;
import com.pelmetor.filemanager.mvvm.model.storage.StorageAccessHelper;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request.ExtractRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ExtractTask extends Task<ExtractRequest> {
  /**
   * Bytes copied per read from an entry's stream.
   */
  private static final int BUFFER_SIZE = 1024;
  private final Context context;

  public ExtractTask(Context context) {
    this.context = context;
  }

  public boolean extractToFiles(ExtractRequest request) {
    return new FileExtractStrategy().extractEntries(request);
  }

  public boolean extractToDocuments(ExtractRequest request) {
    return new SafExtractStrategy().extractEntries(request);
  }

  @Override
  public void prepare(ExtractRequest request) {}

  @Override
  public void finish(boolean success, ExtractRequest request) {
    File destinationDirectory = request.getFile();

    if (!success) {
      // A failed run removes the destination directory, so partly extracted entries are not left
      // behind.
      StorageAccessHelper.delete(context, destinationDirectory);
    }
    // The scan and the listing refresh run on both outcomes.
    MediaScanHelper.scanFile(context, destinationDirectory);
    TaskNotifications.showExtractResult(success, taskId, destinationDirectory, context);
    FileListFragment.notifyDirectoryChanged(context, destinationDirectory.getParentFile());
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
  public boolean execute(ExtractRequest request) {
    return extractToFiles(request);
  }

  @Override
  public boolean executeWithDocumentFile(ExtractRequest request) {
    return extractToDocuments(request);
  }

  /**
   * Inner rather than static, so the strategies reach the task's context and taskId.
   */
  private abstract class ExtractStrategy {
    boolean extractEntries(ExtractRequest request) {
      List<FileItem> archiveFiles = request.getArchives();
      File destination = request.getFile();

      List<ZipFile> zipFiles;
      try {
        // If any archive cannot be opened, nothing is extracted and the task reports failure.
        zipFiles = openArchives(archiveFiles);
      } catch (IOException e) {
        ErrorLogger.log(e);
        return false;
      }
      // The total spans all archives, so progress runs across them: with archives of three and two
      // entries the total is five and entryIndex goes from 0 to 4.
      int totalEntries = countEntries(zipFiles);
      int entryIndex = 0;

      for (ZipFile zip : zipFiles) {
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
          ZipEntry entry = entries.nextElement();

          TaskNotifications.showExtractProgress(
              entryIndex,
              totalEntries,
              FileManagerUtils.getLastPathSegment(entry.getName()),
              FileManagerUtils.getLastPathSegment(zip.getName()),
              taskId,
              context);

          // The first entry that fails closes every archive and ends the run; later entries are
          // not extracted.
          if (!copyEntry(zip, entry, destination)) {
            closeArchives(zipFiles);
            return false;
          }
          entryIndex++;
        }
      }
      closeArchives(zipFiles);
      return true;
    }

    private boolean copyEntry(ZipFile zipFile, ZipEntry zipEntry, File destination) {
      // The entry name is taken relative to the destination and may contain subdirectories or
      // relative segments.
      File file = new File(destination, zipEntry.getName());
      try {
        // An entry whose resolved path leaves the destination fails the whole extraction rather
        // than being skipped.
        if (!isWithin(destination, file)) {
          return false;
        }
      } catch (IOException e) {
        ErrorLogger.log(e);
        return false;
      }

      // Directory entries only make the directory; no stream is opened for them.
      if (zipEntry.isDirectory()) {
        return ensureDirectory(file);
      }

      // Parents are made here because a file entry can come before, or without, an entry for its
      // directory.
      if (!file.getParentFile().exists() && !ensureDirectory(file.getParentFile())) {
        return false;
      }

      try (BufferedInputStream in = new BufferedInputStream(zipFile.getInputStream(zipEntry));
          BufferedOutputStream out = new BufferedOutputStream(openOutput(file))) {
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
      // Set once the streams are closed, so the final flush does not overwrite it.
      file.setLastModified(zipEntry.getTime());
      return true;
    }

    private boolean isWithin(File directory, File file) throws IOException {
      // Canonical paths resolve segments such as ..: for a base of /sdcard/out, an entry ../x
      // resolves to /sdcard/x and is refused.
      String base = directory.getCanonicalPath();
      String path = file.getCanonicalPath();
      // The separator in the prefix stops a sibling such as /sdcard/out2/a from passing as inside
      // /sdcard/out.
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return path.equals(base) || path.startsWith(prefix);
    }

    private List<ZipFile> openArchives(List<FileItem> fileItems) throws IOException {
      List<ZipFile> zipFiles = new ArrayList<>(fileItems.size());
      try {
        for (FileItem item : fileItems) {
          zipFiles.add(new ZipFile(item.getFile()));
        }
      } catch (IOException e) {
        // The archives opened before the failing one are closed again.
        closeArchives(zipFiles);
        throw e;
      }
      return zipFiles;
    }

    private void closeArchives(List<ZipFile> zipFiles) {
      for (ZipFile zipFile : zipFiles) {
        try {
          zipFile.close();
        } catch (IOException e) {
          ErrorLogger.log(e);
        }
      }
    }

    private int countEntries(List<ZipFile> zipFiles) {
      int count = 0;
      for (ZipFile zipFile : zipFiles) {
        count += zipFile.size();
      }
      return count;
    }

    abstract boolean ensureDirectory(File file);

    @NonNull
    abstract OutputStream openOutput(File file) throws FileNotFoundException;
  }

  private class FileExtractStrategy extends ExtractStrategy {
    @Override
    public boolean ensureDirectory(File directory) {
      return directory.exists() || directory.mkdirs();
    }

    @Override
    @NonNull
    public OutputStream openOutput(File file) throws FileNotFoundException {
      return new FileOutputStream(file);
    }
  }

  private class SafExtractStrategy extends ExtractStrategy {

    @Override
    boolean ensureDirectory(File directory) {
      // Through the document API, with an existing directory counting as made.
      return directory.exists()
          || StorageAccessHelper.createDirectory(context, directory) != null;
    }

    @NonNull
    @Override
    OutputStream openOutput(File file) throws FileNotFoundException {
      // Each file is created with a generic binary MIME type, whatever its contents.
      DocumentFile documentFile =
          StorageAccessHelper.createFile(context, file, "application/octet-stream");
      if (documentFile == null) {
        // An IOException, so copyEntry fails the entry instead of the task's thread crashing.
        throw new FileNotFoundException("Could not create the entry via SAF");
      }
      return StorageAccessHelper.openOutputStream(documentFile, context);
    }
  }
}
