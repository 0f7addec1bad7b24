package com.pelmetor.sharetransferfile.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.pelmetor.filemanager.R;

import java.io.File;

/**
 * Opens a file in another app.
 */
public class FileUtils {
    private static final String AUTHORITY = "com.pelmetor.filemanager.fileprovider";

    /**
     * Shows the file with an app for its type (APKs go to the installer) through the app's
     * FileProvider; a toast when no app takes it.
     */
    public static void open(Context context, File file) {
        String extension = FilePathUtils.getExtension(file.getName());
        String mime = FilePathUtils.isApk(file.getName()) ? "application/vnd.android.package-archive"
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.isEmpty() ? "" : extension.substring(1));
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime != null ? mime : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.application_not_available, Toast.LENGTH_SHORT).show();
        }
    }
}
