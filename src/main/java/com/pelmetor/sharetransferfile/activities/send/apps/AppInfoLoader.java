/*
 * Builds the list of user-installed launchable apps as AppItems, so their APK files can be sent.
 * It asks the PackageManager for activities that answer MAIN with LAUNCHER and drops those whose
 * application has FLAG_SYSTEM. For each app that is left, it reads the label, APK path, file size
 * and icon. The package queries and file reads run on the calling thread; SendAppsActivity calls
 * it from a worker thread.
 */
package com.pelmetor.sharetransferfile.activities.send.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.model.AppItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppInfoLoader
{
    private static final String TAG = "AppInfoLoader";

    Context context;

    public AppInfoLoader(Context context) {
        this.context = context;
    }

    public List<AppItem> loadInstalledApps() {
        List<AppItem> appList = new ArrayList<>();

        // get only launchable apps
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // There is one entry per launcher activity, so an app with two launcher activities appears
        // twice.
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(mainIntent, 0);

        for (ResolveInfo resolve : resolveInfos) {
            ActivityInfo activityInfo = resolve.activityInfo;

            if (!isSystemApp(resolve)) {
                AppItem app = new AppItem();
                app.setTag(activityInfo.applicationInfo.packageName);

                // get installed apk path
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info;
                Drawable drawable;
                try {
                    info = pm.getApplicationInfo(activityInfo.applicationInfo.packageName, 0);

                    // get icon
                    if (info != null) {
                        // For example, a label of "Notes" gives the name "Notes.apk".
                        String title = (String) pm.getApplicationLabel(info) + ".apk";
                        app.setName(title);
                        // sourceDir is the path of the installed base APK, which is the file
                        // offered for sending.
                        String path = SelectionManager.getAppContext().getPackageManager().getApplicationInfo(activityInfo.applicationInfo.packageName, 0).sourceDir;
                        app.setPath(path);
                        long size = new File(path).length();
                        // File.length is 0 when the file is missing or unreadable, so such an app
                        // is skipped entirely, icon included.
                        if (size <= 0) continue;
                        app.setSize(size);
                        drawable = pm.getApplicationIcon(activityInfo.applicationInfo.packageName);
                    } else {
                        drawable = ContextCompat.getDrawable(context, R.mipmap.ic_launcher);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    drawable = ContextCompat.getDrawable(context, R.mipmap.ic_launcher);
                }
                app.setIcon(drawable);
                appList.add(app);
            }
        }

        return appList;
    }

    public boolean isSystemApp(ResolveInfo mInfo) {
        // A bitwise test of FLAG_SYSTEM; updated system apps keep this flag too, so they are
        // filtered out as well.
        return (mInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
