package com.pelmetor.sharetransferfile.activities;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Runs {@link MainActivity} actions once the storage permission is granted,
 * requesting it first when needed.
 */
final class StoragePermissions {

  private StoragePermissions() {
  }

  /**
   * Distinct codes let onRequestPermissionsResult run the action that asked, even though all three
   * request the same permission.
   */
  private static final int REQUEST_OPEN_RECEIVE = 1;
  private static final int REQUEST_OPEN_RECEIVED_FILES = 2;
  private static final int REQUEST_OPEN_SEND = 3;

  private static final String[] OPEN_RECEIVE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
  private static final String[] OPEN_RECEIVED_FILES_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
  private static final String[] OPEN_SEND_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

  /**
   * If the activity already holds the permissions, the action runs at once. Otherwise the system
   * dialog is shown and the action waits for onRequestPermissionsResult.
   */
  static void openReceivedFilesScreenWithPermissionCheck(MainActivity activity) {
    if (PermissionUtils.hasSelfPermissions(activity, OPEN_RECEIVED_FILES_PERMISSIONS)) {
      activity.openReceivedFilesScreen();
    } else {
      ActivityCompat.requestPermissions(activity, OPEN_RECEIVED_FILES_PERMISSIONS, REQUEST_OPEN_RECEIVED_FILES);
    }
  }

  static void openReceiveScreenWithPermissionCheck(MainActivity activity) {
    if (PermissionUtils.hasSelfPermissions(activity, OPEN_RECEIVE_PERMISSIONS)) {
      activity.openReceiveScreen();
    } else {
      ActivityCompat.requestPermissions(activity, OPEN_RECEIVE_PERMISSIONS, REQUEST_OPEN_RECEIVE);
    }
  }

  static void openSendScreenWithPermissionCheck(MainActivity activity) {
    if (PermissionUtils.hasSelfPermissions(activity, OPEN_SEND_PERMISSIONS)) {
      activity.openSendScreen();
    } else {
      ActivityCompat.requestPermissions(activity, OPEN_SEND_PERMISSIONS, REQUEST_OPEN_SEND);
    }
  }

  /**
   * Unknown request codes and results that are not all grants do nothing, so a denied request just leaves
   * the screen as it was.
   */
  static void onRequestPermissionsResult(MainActivity activity, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_OPEN_RECEIVE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          activity.openReceiveScreen();
        }
        break;
      case REQUEST_OPEN_RECEIVED_FILES:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          activity.openReceivedFilesScreen();
        }
        break;
      case REQUEST_OPEN_SEND:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          activity.openSendScreen();
        }
        break;
    }
  }
}
