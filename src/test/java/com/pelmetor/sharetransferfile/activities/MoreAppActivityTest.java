/*
 * Checks that each of the two entries on the more-apps screen launches a market details intent for
 * its own package. It also checks that when only the web store page can be resolved, the click
 * falls back to the web address.
 */
package com.pelmetor.sharetransferfile.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.pelmetor.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreAppActivityTest {

    @Test
    public void bothItemsOpenTheirStorePages() {
        MoreAppActivity more = Robolectric.setupActivity(MoreAppActivity.class);
        more.findViewById(R.id.item_applock).performClick();
        assertEquals("market://details?id=com.pelmetor.security.applock",
                shadowOf(more).getNextStartedActivity().getDataString());
        more.findViewById(R.id.item_grface).performClick();
        assertEquals("market://details?id=com.facial.beauty.analysis",
                shadowOf(more).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAStoreAppTheWebPageOpens() {
        Application app = RuntimeEnvironment.getApplication();
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.pelmetor.security.applock"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for the web intent only; with checkActivities on, starting an intent
        // that nothing resolves throws. The market intent therefore fails, and the screen has to
        // take the web path.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);

        MoreAppActivity more = Robolectric.setupActivity(MoreAppActivity.class);
        more.findViewById(R.id.item_applock).performClick();
        // The started intent must carry exactly the web intent's data string, package id included.
        assertEquals(web.getDataString(), shadowOf(more).getNextStartedActivity().getDataString());
    }
}
