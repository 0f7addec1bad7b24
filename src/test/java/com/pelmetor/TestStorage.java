package com.pelmetor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.guo.duoduo.transfer.config.Constants;
import com.pelmetor.sharetransferfile.SelectionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;

/** Set-up shared by the screen tests: each Robolectric test has a storage folder of its own. */
public final class TestStorage {
    private TestStorage() {
    }

    /**
     * Storage granted and mounted, the shared selection empty, and FileProvider's roots (a static
     * cache that outlives a test's storage folder) dropped.
     */
    public static void reset() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        SelectionManager.getSelectedItems().clear();
    }

    /**
     * Constants.RECEIVE_PATH is fixed when the class first loads, under an earlier test's storage:
     * this test's storage is moved around it, and the folder emptied.
     */
    public static File receiveFolder() {
        File folder = new File(Constants.RECEIVE_PATH);
        ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().toPath());
        reset();
        delete(folder);
        folder.mkdirs();
        return folder;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
