/*
 * Drives the main hub screen under Robolectric along four paths. The language dialog stores a code
 * and recreates the activity in that locale. The rate prompt appears only after a receive flag is
 * set while the hub is alive, and it sends high and low ratings to the store page or to a mail
 * chooser. The received-files button waits on a storage permission result, and the ad area and
 * interstitial call let the received-files screen open and take results normally. The tests share
 * the application's preferences through AppUtils, so each test sets the flags it needs before
 * driving the screen.
 */
package com.pelmetor.sharetransferfile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdView;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.activities.received_files.ReceivedActivity;
import com.pelmetor.sharetransferfile.util.AppUtils;
import com.pelmetor.sharetransferfile.util.LocaleHelper;
import com.pelmetor.sharetransferfile.views.RateDialogFragment;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The share hub: language picker, rate prompt, permission path, ads. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before the test body runs, so restoreLocale
     * returns the JVM-wide default to its starting value whatever a language switch did.
     */
    private final Locale startLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(startLocale);
    }

    /**
     * Runs the tasks queued on the main Looper, so work that a click posts rather than runs at
     * once has happened before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the language button and returns the newest dialog; the cast throws ClassCastException
     * if the latest dialog is of another type.
     */
    private MaterialDialog openLanguagePicker(MainActivity hub) {
        hub.findViewById(R.id.ibtLanguage).performClick();
        idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void languagePickerStoresTheChoiceAndRecreatesTheHub() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity hub = controller.get();
        // The picker's rows must line up index for index with this array of language codes, which
        // both the size check and the lookup of "de" rely on.
        List<String> codes = Arrays.asList(hub.getResources().getStringArray(R.array.items_language_key));
        MaterialDialog picker = openLanguagePicker(hub);
        assertEquals(codes.size(), picker.getItems().size());
        // indexOf gives -1 if the array lacks "de", which would make the following get throw.
        int german = codes.indexOf("de");
        assertEquals("Deutsch", picker.getItems().get(german).toString());

        // Selecting the row and then pressing the positive button is the commit path; the
        // selection on its own is not checked to store anything.
        picker.setSelectedIndex(german);
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        // After the recreate, the controller holds the new activity instance, so get() now returns
        // a different object than hub.
        MainActivity recreated = controller.get();
        assertNotSame(hub, recreated);
        assertEquals("de", LocaleHelper.getStoredLanguage(recreated));
        assertEquals("de", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Reopening the picker on the recreated hub must show the stored code preselected, at the
        // same index German had before.
        assertEquals(german, openLanguagePicker(recreated).getSelectedIndex());
    }

    /**
     * Simulates a finished receive by setting GOOD_APP, then pauses and resumes so the hub looks
     * at the flag again on resume. Returns the rate fragment found by its class-name tag, or null
     * if none was added.
     */
    private RateDialogFragment rateDialogAfterReceive(ActivityController<MainActivity> controller) {
        AppUtils.putBoolean(app, "GOOD_APP", true); // what a completed receive stores
        controller.pause().resume();
        idle();
        return (RateDialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(RateDialogFragment.class.getName());
    }

    @Test
    public void fiveFacesOpenTheStorePageAndEndThePrompt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // getView is non-null only because the fragment was shown; a null from the helper would
        // throw here instead.
        View dialog = rateDialogAfterReceive(controller).getView();
        // Face 5 then OK is the top rating; face 3 in the next test takes the other branch.
        dialog.findViewById(R.id.imgFace5).performClick();
        dialog.findViewById(R.id.btnOk).performClick();
        idle();
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.pelmetor.filemanager", store.getDataString());
        // RATE_US true marks the prompt as done, so the second helper call, which sets GOOD_APP
        // again, finds no fragment.
        assertTrue(AppUtils.getBoolean(app, "RATE_US", false));
        assertNull(rateDialogAfterReceive(controller));
    }

    @Test
    public void fewerFacesSendFeedbackMail() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View dialog = rateDialogAfterReceive(controller).getView();
        dialog.findViewById(R.id.imgFace3).performClick();
        dialog.findViewById(R.id.btnOk).performClick();
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        // The chooser wraps the real mail intent in EXTRA_INTENT, which is why it is unwrapped
        // before checking the action, the scheme and the system-version text in the body.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.info_system_version)));
        // A low rating leaves RATE_US false, so the prompt can come back later.
        assertFalse(AppUtils.getBoolean(app, "RATE_US", false));
    }

    @Test
    public void noPromptWithoutACompletedReceiveAndTheHubResetsTheFlag() {
        // The flag is set before the first launch; the hub clears it during startup instead of
        // prompting.
        AppUtils.putBoolean(app, "GOOD_APP", true);
        MainActivity hub = Robolectric.setupActivity(MainActivity.class);
        idle();
        // The default of true in this read means only a stored false passes; a key that was simply
        // removed would fail.
        assertFalse(AppUtils.getBoolean(app, "GOOD_APP", true));
        assertNull(hub.getSupportFragmentManager().findFragmentByTag(RateDialogFragment.class.getName()));
    }

    @Test
    public void receivedFilesWaitForTheStoragePermission() {
        MainActivity hub = Robolectric.setupActivity(MainActivity.class);
        hub.findViewById(R.id.ibtReceivedFile).performClick();
        // With the permission not granted, Robolectric records the request as a started activity
        // carrying the request-permissions action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(hub).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(hub).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // The hub's callback is called directly with the captured code: a denial starts nothing,
        // and a grant with the same code opens ReceivedActivity.
        hub.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(hub).getNextStartedActivity());
        hub.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ReceivedActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adStandInsNeverBlock() {
        // Granting storage up front lets the received-files click open ReceivedActivity directly,
        // with no permission round trip.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity hub = Robolectric.setupActivity(MainActivity.class);
        LinearLayout ads = hub.findViewById(R.id.lnAds);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        // showInterstitialAd returns false in this environment, and the flow below still goes on
        // to the received-files screen.
        assertFalse(hub.showInterstitialAd());

        hub.findViewById(R.id.ibtReceivedFile).performClick();
        ReceivedActivity received = Robolectric.buildActivity(ReceivedActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // btnApps starts an activity for a result; feeding back RESULT_CANCELED with no data must
        // start nothing more and keep the screen open.
        received.findViewById(R.id.btnApps).performClick();
        Intent apps = shadowOf(received).getNextStartedActivity();
        shadowOf(received).receiveResult(apps, android.app.Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(received).getNextStartedActivity());
        assertFalse(received.isFinishing());
    }
}
