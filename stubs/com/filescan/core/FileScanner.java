// Stand-in for the file-scanning library's scanner (not served): walks a folder tree and keeps the
// files whose names end with one of the given extensions.
package com.filescan.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FileScanner {

    public FileScanner(Context context) {
    }

    /** Shared storage, where the user's files live. */
    public File getRootDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    /** Every file under root (all levels) whose name ends with one of the extensions, ignoring case. */
    public Collection<File> scanFiles(File root, String[] extensions) {
        List<File> found = new ArrayList<>();
        walk(root, extensions, true, found);
        return found;
    }

    /**
     * Adds the matching files under dir to found; null extensions match every file. Hidden files
     * and folders are skipped unless includeHidden.
     */
    public static void walk(File dir, String[] extensions, boolean includeHidden, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (!includeHidden && child.isHidden()) {
                continue;
            }
            if (child.isDirectory()) {
                walk(child, extensions, includeHidden, found);
            } else if (matches(child.getName(), extensions)) {
                found.add(child);
            }
        }
    }

    static boolean matches(String name, String[] extensions) {
        if (extensions == null) {
            return true;
        }
        String lower = name.toLowerCase();
        for (String extension : extensions) {
            if (lower.endsWith(extension.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
