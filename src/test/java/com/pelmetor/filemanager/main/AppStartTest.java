/*
 * Runs the app's start under Robolectric with native graphics, so drawing the decor view produces
 * real pixels. Both tests build Main2Activity and read the storage request it made through its
 * shadow. They then answer through onRequestPermissionsResult and idle the main looper so posted
 * fragment work runs. The allow path also lays out and draws the window, saving it and printing
 * its visible texts.
 */
package com.pelmetor.filemanager.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetor.TestSupport;
import com.pelmetor.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: a launcher's launch intent opens Main2Activity, which asks for storage; after Allow the
 * Recent tab fills the container. Also the README's start command: it writes target/start-screen.png
 * and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherStartsMainScreenAndShowsRecentTabAfterGrant() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The launch intent comes from the package's launcher entry, so this checks the manifest
        // as well as the activity.
        Intent launch = pm.getLaunchIntentForPackage("com.pelmetor.filemanager");
        assertEquals(Main2Activity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(Main2Activity.class, launch).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // No fragment exists before the answer, so the Recent tab appears only after the grant.
        assertNull(((Main2Activity) activity).getSupportFragmentManager().findFragmentById(R.id.container));

        // The user taps Allow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the work the callback posted, including adding the fragment.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(((Main2Activity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof HomeFragment);
        // The current tab's button is disabled; the Storage button stays enabled so it can be
        // chosen.
        assertFalse(activity.findViewById(R.id.ibtRecent).isEnabled());
        assertTrue(activity.findViewById(R.id.ibtStorage).isEnabled());
        assertTrue(activity.findViewById(R.id.ibtSearch).isShown());

        View root = activity.getWindow().getDecorView();
        // Layout has to come first, because Robolectric never measures or lays out a window by
        // itself, and the drawing would be empty.
        TestSupport.layout(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);

        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + activity.getClass().getName() + " -> " + png.getAbsolutePath());
        System.out.println("Texts shown: " + texts);
    }

    @Test
    public void denialLeavesTheContainerEmpty() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /**
     * Leaves out views that are not shown, together with their children, and TextViews whose text
     * is empty.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
