package com.pelmetor.sharetransferfile.activities;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import c.a.h;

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
  private static final int REQUEST_PRIMARY_STORAGE = 1;
  private static final int REQUEST_SECONDARY_STORAGE = 2;
  private static final int REQUEST_TERTIARY_STORAGE = 3;

  private static final String[] PRIMARY_STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
  private static final String[] SECONDARY_STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
  private static final String[] TERTIARY_STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

  /**
   * If h.a accepts the activity and permissions, the action runs at once. Otherwise the system
   * dialog is shown and the action waits for onRequestPermissionsResult.
   */
  static void openReceivedFilesScreenWithPermissionCheck(MainActivity activity) {
    if (h.a((Context) activity, SECONDARY_STORAGE_PERMISSIONS)) {
      activity.openReceivedFilesScreen();
    } else {
      ActivityCompat.requestPermissions(activity, SECONDARY_STORAGE_PERMISSIONS, REQUEST_SECONDARY_STORAGE);
    }
  }

  static void openReceiveScreenWithPermissionCheck(MainActivity activity) {
    if (h.a((Context) activity, PRIMARY_STORAGE_PERMISSIONS)) {
      activity.openReceiveScreen();
    } else {
      ActivityCompat.requestPermissions(activity, PRIMARY_STORAGE_PERMISSIONS, REQUEST_PRIMARY_STORAGE);
    }
  }

  static void openSendScreenWithPermissionCheck(MainActivity activity) {
    if (h.a((Context) activity, TERTIARY_STORAGE_PERMISSIONS)) {
      activity.openSendScreen();
    } else {
      ActivityCompat.requestPermissions(activity, TERTIARY_STORAGE_PERMISSIONS, REQUEST_TERTIARY_STORAGE);
    }
  }

  /**
   * Unknown request codes and results that h.a rejects do nothing, so a denied request just leaves
   * the screen as it was.
   */
  static void onRequestPermissionsResult(MainActivity activity, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PRIMARY_STORAGE:
        if (h.a(grantResults)) {
          activity.openReceiveScreen();
        }
        break;
      case REQUEST_SECONDARY_STORAGE:
        if (h.a(grantResults)) {
          activity.openReceivedFilesScreen();
        }
        break;
      case REQUEST_TERTIARY_STORAGE:
        if (h.a(grantResults)) {
          activity.openSendScreen();
        }
        break;
    }
  }
}
