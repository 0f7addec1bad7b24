/*
 * Checks the app picker against a shadow package manager. install registers each fake app as a
 * package with a launcher activity whose sourceDir points at a real file. The screen lists
 * launcher apps by label with the APK's size, and tapping a row selects that APK in
 * SelectionManager.
 */
package com.pelmetor.sharetransferfile.activities.send.apps;

import com.pelmetor.TestSupport;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.activities.send.SendScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendAppsActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Registers both the package and a ResolveInfo for the MAIN/LAUNCHER intent, so the app is
     * returned for that intent; the file at sourceDir supplies the size.
     */
    private void install(String pkg, String label, File apk, int flags) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        app.sourceDir = apk.getPath();
        app.flags = flags;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".Main";
        resolve.activityInfo.applicationInfo = app;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, resolve);
    }

    /** Apps, and AppInfoLoader with an empty APK: that app is skipped, the others stay. */
    @Test
    public void listsLauncherAppsWithSizeAndChecksOne() throws Exception {
        // Zulu's APK is 3 × 1048576 bytes, so it shows 3.00 MB; the empty APK and the app flagged
        // FLAG_SYSTEM must not appear.
        install("org.example.zulu", "Zulu", SendScreens.file("apps/zulu.apk", 3 * 1048576), 0);
        install("org.example.empty", "Empty", SendScreens.file("apps/empty.apk", 0), 0);
        install("org.example.alpha", "alpha", SendScreens.file("apps/alpha.apk", 1048576), 0);
        install("org.example.system", "System", SendScreens.file("apps/system.apk", 10), ApplicationInfo.FLAG_SYSTEM);

        SendAppsActivity activity = Robolectric.setupActivity(SendAppsActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler);

        List<String> names = SendScreens.column(list, R.id.txtName);
        // The index is taken before File Manager.apk is removed from the list of names, so it
        // still matches the row's position in the RecyclerView.
        int zulu = names.indexOf("Zulu.apk");
        names.remove("File Manager.apk"); // this app itself, a launcher app too
        // alpha comes before Zulu; plain String order would reverse them because 'Z' sorts before
        // 'a', so labels are compared without regard to case.
        assertEquals(Arrays.asList("alpha.apk", "Zulu.apk"), names);
        assertEquals(String.format("%.2f MB", 3f), ((TextView) SendScreens.row(list, zulu).findViewById(R.id.txtSize)).getText().toString());

        SendScreens.row(list, zulu).performClick();
        MediaItem picked = SelectionManager.getSelectedItems().get(0);
        // The selection holds the path of the APK file, not the package name.
        assertTrue(picked.getPath().endsWith("zulu.apk"));
        assertTrue(((TextView) activity.findViewById(R.id.tvSelectedCount)).getText().toString().startsWith("1 selected"));
    }
}
