/*
 * Two small helpers for the send-file screens: one shows a short Snackbar message on a view, and
 * one pulls a lowercase file extension out of a path or URL string.
 */
package com.pelmetor.sharetransferfile.activities.send.files;

import android.support.design.widget.Snackbar;
import android.view.View;

public class FileUtils {
    public static void showMessage(String message, View view){
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }
    /**
     * Drops any query, takes the text after the last dot, and cuts it at the first '%' or '/'. For
     * example, "photo.JPG?size=2" gives "jpg", "dir.v2/readme" gives "v2", and a string with no
     * dot gives null.
     */
    public static String getFileExtension(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            // Cut off anything after an encoded character or a following path segment
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();

        }
    }
}
