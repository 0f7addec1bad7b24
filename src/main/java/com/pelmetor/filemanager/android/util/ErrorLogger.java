/*
 * Sends the file manager's messages and exceptions to the Android log, at debug, warning or error
 * level.
 */
package com.pelmetor.filemanager.android.util;

import android.util.Log;

/**
 * Writes the file manager's diagnostics to the system log.
 */
public final class ErrorLogger {
    private static final String TAG = "FileManager";

    private ErrorLogger() {
    }

    public static void log(String tag, String message) {
        // Uses the caller's tag, at debug level.
        Log.d(tag, message);
    }

    public static void log(Throwable t) {
        // Warning level under the shared tag; the stack trace is logged with the message, which
        // may be null.
        Log.w(TAG, t.getMessage(), t);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, t.getMessage(), t);
    }
}
