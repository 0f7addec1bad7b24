package com.pelmetor.filemanager.android.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tells the media store about created, moved and deleted paths.
 */
public final class MediaScanHelper {

    private MediaScanHelper() {
    }

    public static void scanPaths(Context context, List<String> paths) {
        MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
    }

    public static void scanFile(Context context, File file) {
        scanPaths(context, Collections.singletonList(file.getAbsolutePath()));
    }

    /**
     * Scans the folder and everything beneath it.
     */
    public static void scanDirectory(Context context, File directory) {
        List<String> paths = new ArrayList<>();
        collectPaths(paths, directory);
        scanPaths(context, paths);
    }

    /**
     * Adds the absolute path of the file or folder and of everything beneath it.
     */
    public static void collectPaths(List<String> out, File directory) {
        out.add(directory.getAbsolutePath());
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                collectPaths(out, child);
            }
        }
    }
}
