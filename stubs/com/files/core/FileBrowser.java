// Stand-in for the file-browsing library (not served): lists, searches and describes the files of
// the device's storage for the send and received-files screens.
package com.files.core;

import android.content.Context;
import android.os.Environment;

import com.filescan.core.FileScanner;
import com.guo.duoduo.common.config.FileCategory;
import com.util.file.FileSize;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FileBrowser {

    public FileBrowser(Context context) {
    }

    /** Shared storage, where the user's files live. */
    public String getExternalPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** The root of the device's file system. */
    public String getInternalPath() {
        return File.separator;
    }

    /** The entries of one folder; NullPointerException when it cannot be listed. */
    public List<File> listFiles(String dir) {
        return new ArrayList<>(Arrays.asList(new File(dir).listFiles()));
    }

    /** The files (not folders) of one folder, one level; null when it cannot be listed. */
    public List<File> listDirectory(String dir) {
        File[] children = new File(dir).listFiles();
        if (children == null) {
            return null;
        }
        List<File> files = new ArrayList<>();
        for (File child : children) {
            if (child.isFile()) {
                files.add(child);
            }
        }
        return files;
    }

    public File getRootDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    /** Files and folders under root, all levels, whose names contain the query, ignoring case. */
    public List<File> search(File root, String query) {
        List<File> found = new ArrayList<>();
        search(root, query.toLowerCase(), found);
        return found;
    }

    private void search(File dir, String query, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().toLowerCase().contains(query)) {
                found.add(child);
            }
            if (child.isDirectory()) {
                search(child, query, found);
            }
        }
    }

    /** The files of the category's folder, all levels, with one of the extensions. */
    public Collection<File> getFiles(FileCategory category, String[] extensions) {
        return listFilesByCategory(category.getPath(), extensions);
    }

    /** The files under dir, all levels, with one of the extensions. */
    public Collection<File> listFilesByCategory(String dir, String[] extensions) {
        List<File> found = new ArrayList<>();
        FileScanner.walk(new File(dir), extensions, true, found);
        return found;
    }

    /** The file's size as text, e.g. "1.50 KB". */
    public CharSequence describeFile(File file) {
        return FileSize.formatBytes(file.length());
    }
}
