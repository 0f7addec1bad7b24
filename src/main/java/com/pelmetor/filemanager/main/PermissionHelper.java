package com.pelmetor.filemanager.main;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import c.a.h;

/**
 * Requests WRITE_EXTERNAL_STORAGE for Main2Activity and shows its home screen once the permission
 * is held. Request code 0 links each result back to this request.
 */
final class PermissionHelper {
    private static final int REQUEST_CODE = 0;
    private static final String[] PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    private PermissionHelper() {

    }

    static void requestStoragePermission(Main2Activity activity) {
        if (h.a((Context) activity, PERMISSIONS)) {
            activity.requestInterstitialAd();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
        }
    }


    static void onStoragePermissionResult(Main2Activity activity, int requestCode,
                                          int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            if (h.a(grantResults)) {
                activity.requestInterstitialAd();
            }
        }
    }
}
