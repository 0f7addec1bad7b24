package com.pelmetor.sharetransferfile.util;

/**
 * File kinds by extension. The extensions carry their leading dot, so a path matches with
 * endsWith and a MediaStore path with LIKE '%' + extension.
 */
public class FilePathUtils {
    public static final String[] ARCHIVE_EXTENSIONS = {".zip", ".rar", ".7z", ".tar", ".gz"};
    public static final String[] DOCUMENT_EXTENSIONS = {".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".txt", ".rtf", ".odt"};
    public static final String[] APK_EXTENSIONS = {".apk"};
    public static final String[] IMAGE = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
    public static final String[] MUSIC = {".mp3", ".m4a", ".wav", ".ogg", ".aac", ".flac", ".amr"};
    public static final String[] VIDEO = {".mp4", ".3gp", ".mkv", ".webm", ".avi", ".mov"};

    public static boolean isVideo(String path) {
        return isExtension(path, VIDEO);
    }

    public static boolean isImage(String path) {
        return isExtension(path, IMAGE);
    }

    public static boolean isAudio(String path) {
        return isExtension(path, MUSIC);
    }

    public static boolean isApk(String path) {
        return isExtension(path, APK_EXTENSIONS);
    }

    /**
     * True when the path ends with one of the extensions, ignoring case.
     */
    public static boolean isExtension(String path, String[] extensions) {
        String lower = path.toLowerCase();
        for (String extension : extensions) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The lower-case extension with its dot, e.g. "a/b.JPG" gives ".jpg"; "" when there is none.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot).toLowerCase();
    }
}
