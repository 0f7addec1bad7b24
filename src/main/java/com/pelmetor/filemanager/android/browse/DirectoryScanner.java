/*
 * Lists one directory on a worker thread, turns each visible entry into a FileItem, and posts the
 * sorted result to a Handler. run calls prepareScan to read the listing and settings. It then
 * walks the entries, splitting them into the external-storage root, other folders, and files that
 * pass the category and MIME filters. Progress goes out as MSG_PROGRESS, with the processed and
 * total counts in arg1 and arg2. The result goes out as MSG_RESULTS, with a ScanResult in obj.
 * cancel sets a volatile flag that run checks before each entry and again before sorting and
 * sending.
 */
package com.pelmetor.filemanager.android.browse;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.pelmetor.filemanager.android.fragment.SettingsFragment;
import com.pelmetor.filemanager.android.util.ErrorLogger;
import com.pelmetor.filemanager.android.util.FileManagerUtils;
import com.pelmetor.filemanager.android.util.FileUriProvider;
import com.pelmetor.filemanager.mvvm.model.FileItem;
import com.pelmetor.filemanager.mvvm.model.ScanResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scans a directory off the main UI thread and collects FileItem objects of its contents.<p/>
 *
 * When results are ready, they are sorted and sent back through the provided Handler as a
 * {@link #MSG_RESULTS} message; progress of long scans is reported as {@link #MSG_PROGRESS}.
 */
public class DirectoryScanner extends Thread {
	public static final int MSG_RESULTS = 500;
    public static final int MSG_PROGRESS = 501;
	private File directory;
    private Context context;
    private Handler handler;
    private MimeTypeResolver mimeTypes;
    private boolean hasNoMedia;
    @NonNull
    private String filterCategory;
    @NonNull
    private String filterMimeType;
	private String externalRoot;
    private List<FileItem> folders;
    private List<FileItem> matchingFiles;
    private List<FileItem> rootFolders;
    /**
     * Volatile because cancel is called from another thread while run reads the flag on the
     * scanner thread.
     */
    private volatile boolean aborted;
	private File[] files;
    private boolean running = false;
    private boolean includeFolders;
    private boolean skipFiles;
    // fields to keep track of progress for long operations
    private int filesProcessed;
    private int fileCount;
	private long lastUpdateTime;
    private boolean showHidden;
    private static final int PROGRESS_INTERVAL = 50; // minimum files processed between UI updates
	
	public DirectoryScanner(File directory, Context context, Handler handler, MimeTypeResolver mimeTypes,
                            @NonNull String filterCategory, @NonNull String filterMimeType,
                            boolean includeFolders, boolean deviceFoldersOnly) {
        super("Directory Scanner");
		this.directory = directory;
        this.context = context;
        this.handler = handler;
		this.mimeTypes = mimeTypes;
		this.filterCategory = filterCategory;
		this.filterMimeType = filterMimeType;
		// Read once here; a folder whose absolute path equals it goes to rootFolders with the SD
		// card icon instead of to folders.
		this.externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		this.includeFolders = includeFolders;
		// When deviceFoldersOnly is true, no file is added to the result, but folders are still
		// listed.
		this.skipFiles = deviceFoldersOnly;
	}

    private void prepareScan() {
		ErrorLogger.log("DIR_DirectoryScanner","Scanning directory " + directory);
        // A scan cancelled before it starts returns here without listing, so run skips the loop
        // and, with aborted set, sorts and sends nothing.
        if (aborted) {
            ErrorLogger.log("DIR_DirectoryScanner", "Scan aborted");
            return;
        }
        fileCount = 0;
        filesProcessed = 0;
        // listFiles returns null for an inaccessible or non-directory path; fileCount then stays 0
        // and, unless cancelled, an empty result is still sent.
        files = directory.listFiles();
        hasNoMedia = false;
        showHidden = SettingsFragment.isShowHiddenFiles(context);
		// Only set here, so progress messages are held back during the first second of the scan.
		lastUpdateTime = SystemClock.uptimeMillis();
        if (files == null) {
			//null if inaccessible
			ErrorLogger.log("DIR_DirectoryScanner","Returned null - inaccessible directory?");
        }
        else {
            fileCount = files.length;
        }
		ErrorLogger.log("DIR_DirectoryScanner","Total count=" + fileCount);
		// Presized to the entry count, which is the most any one list can receive.
		folders = new ArrayList<FileItem>(fileCount);
		matchingFiles = new ArrayList<FileItem>(fileCount);
        rootFolders = new ArrayList<>(3);
	}
	
	@Override
	public void run() {
        // running is cleared on each return path, whether the loop is cancelled or the scan
        // completes.
        running = true;
		prepareScan();
		if (files != null) for (File file : files) {
            if (aborted) {
				ErrorLogger.log("DIR_DirectoryScanner","Scan aborted while checking files");
                running = false;
                return;
            }
            filesProcessed++;
            reportProgress(filesProcessed, fileCount);
            // Checked before the hidden-file filter, so the marker counts even when hidden files
            // are not shown.
            if (file.getName().equalsIgnoreCase(".nomedia")) {
                hasNoMedia = true;
            }
            if (showHidden || !file.isHidden()) {
                if (file.isDirectory()) {
                    if (file.getAbsolutePath().equals(externalRoot)) {
                        rootFolders.add(new FileItem(file, mimeTypes.getMimeType(file.getName()), FileManagerUtils.getSdCardIcon(context)));
                    }
                    else {
                        String mimeType = mimeTypes.getMimeType(file.getName());
                        folders.add(new FileItem(file, mimeTypes.getMimeType(file.getName()), FileManagerUtils.getItemIcon(context, mimeType, file)));
                    }
                } else {
                    String name = file.getName();
                    String mimeType = mimeTypes.getMimeType(name);
                    String category = FileUriProvider.getExtension(name);
                    // An empty category filter accepts every file; otherwise the file's extension
                    // must equal filterCategory, ignoring case.
                    boolean categoryMatch = (filterCategory.isEmpty() || category.equalsIgnoreCase(filterCategory));
                    boolean mimeTypeMatch = (filterMimeType.isEmpty() || filterMimeType.contentEquals("*/*") || mimeType.contentEquals(filterMimeType));
                    if (!skipFiles && categoryMatch && mimeTypeMatch) {
                        matchingFiles.add(new FileItem(file, mimeType, FileManagerUtils.getItemIcon(context, mimeType, file)));
                    }
                }
            }
		}
		ErrorLogger.log("DIR_DirectoryScanner","Sorting results...");
        int sortMode = SettingsFragment.getSortMode(context);
        boolean ascending = SettingsFragment.isSortAscending(context);
		// Sorting is skipped once cancelled, since the result will not be sent.
		if (!aborted) {
			// rootFolders use FileItem's natural order; folders sort by date in date mode and by
			// name in the other known modes; an unknown mode gives a null comparator, which
			// Collections.sort treats as natural order.
			Collections.sort(rootFolders);
			Collections.sort(folders, SortComparators.createFolderComparator(sortMode, ascending));
			Collections.sort(matchingFiles, SortComparators.createComparator(sortMode, ascending));
		}
		if (!aborted) {
			// Only send data back to main Thread if canceled flag hasn't been tripped.
			ErrorLogger.log("DIR_DirectoryScanner","Sending data back to main thread");
			ScanResult results = new ScanResult();
			results.folders = folders;
			results.matchingFiles = matchingFiles;
            results.rootFolders = rootFolders;
            results.hasNoMedia = hasNoMedia;
            // obtainMessage binds the message to handler, so sendToTarget delivers the ScanResult
            // on the handler's thread.
            Message msg = handler.obtainMessage(MSG_RESULTS);
            msg.obj = results;
            msg.sendToTarget();
		}
        running = false;
	}

    private void reportProgress(int filesProcessed, int fileCount) {
		// Only every 50th entry is considered, and only once a second has passed since
		// prepareScan; with 200 entries, entry 50 at 400 ms sends nothing, while entry 100 at 1200
		// ms sends arg1=100, arg2=200.
		if (filesProcessed % PROGRESS_INTERVAL == 0) {
			long elapsedTime = SystemClock.uptimeMillis() - lastUpdateTime;
			if (elapsedTime < 1000l) {
				return;
			}
            Message msg = handler.obtainMessage(MSG_PROGRESS);
            msg.arg1 = filesProcessed;
            msg.arg2 = fileCount;
            msg.sendToTarget();
		}
    }

    /**
     * Only sets the flag; the thread stops at its next check, and a scan already past the final
     * check still posts its result.
     */
    public void cancel() {
        aborted = true;
    }

    public boolean hasNoMedia() {
        return hasNoMedia;
    }

    public boolean isRunning() {
        return running;
    }
}
