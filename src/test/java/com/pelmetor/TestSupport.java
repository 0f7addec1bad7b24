package com.pelmetor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.support.v4.content.FileProvider;

import com.guo.duoduo.transfer.config.Constants;
import com.pelmetor.sharetransferfile.SelectionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.HashMap;

/** Set-up and waiting shared by the screen tests; each Robolectric test has a storage folder of its own. */
public final class TestSupport {
    private TestSupport() {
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

    /** Runs the main looper until the condition holds, for up to 10 s of background work. */
    public static void waitUntil(Callable<Boolean> condition) {
        try {
            long end = System.currentTimeMillis() + 10000;
            shadowOf(Looper.getMainLooper()).idle();
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Measures and lays out a window's views on a 1080 x 1920 screen (Robolectric draws no frames). */
    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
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
