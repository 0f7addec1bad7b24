/*
 * Checks and requests write access to external storage for Main2Activity, and shows its home
 * screen once access is held, either immediately or when the matching request result reports it
 * granted.
 */
package com.pelmetor.filemanager.main;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class PermissionHelper {
    private static final int REQUEST_CODE = 0;
    private static final String[] PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    private PermissionHelper() {

    }

    static void requestStoragePermission(Main2Activity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            activity.showHomeScreen();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
        }
    }


    static void onStoragePermissionResult(Main2Activity activity, int requestCode,
                                          int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // Only a full grant under REQUEST_CODE shows the home screen; otherwise the container
            // stays empty.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.showHomeScreen();
            }
        }
    }
}
