/*
 * Runs the receive screen and the send screen together in one Robolectric process, talking over
 * loopback on a port chosen per JVM and passed to the transfer code through system properties.
 * Setup resets the shared selection list, the WifiUtil singleton and the fake Wi-Fi state, and
 * pauses the Choreographer so animations advance only as the main looper clock moves. Transfer
 * work finishes off the main thread, so waitFor alternates looper time with real sleep until a
 * condition holds. Some tests act as the sender by hand with DataOutputStream to reach the abort
 * paths.
 */
package com.pelmetor.sharetransferfile.activities.receive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.lottie.LottieAnimationView;
import com.guo.duoduo.transfer.config.Constants;
import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.TestSupport;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.activities.send.SendActivity;
import com.pelmetor.sharetransferfile.util.AppUtils;
import com.pelmetor.sharetransferfile.views.RandomTextView;
import com.pelmetor.sharetransferfile.wifi.WifiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * The send and receive screens in one process, talking over 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /** One port per test JVM, so that test runs side by side do not meet. */
    private static final int PORT = 20000 + new Random().nextInt(20000);
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Both properties are set before any screen is built, so discovery goes to loopback and
        // the transfer uses PORT.
        System.setProperty(Constants.DISCOVERY_ADDRESS_PROPERTY, "127.0.0.1");
        System.setProperty(Constants.PORT_PROPERTY, String.valueOf(PORT));
        app = RuntimeEnvironment.getApplication();
        TestSupport.receiveFolder();
        // The selection list is static and outlives each test, so it is emptied before each one.
        SelectionManager.getTransferFiles().clear();
        // WifiUtil keeps its first context for the process; each test has a new application.
        Field instance = WifiUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null instance makes the next WifiUtil use create a fresh one bound to this test's
        // application.
        instance.set(null, null);
        setWifi(true);
        // Frames (the scan animation runs half a minute, the radar for ever) come only as idle() moves the clock.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Installs Wi-Fi as connected or disconnected, with SSID HomeNet in both cases, and returns
     * the NetworkInfo so a caller can send it in a state-change broadcast.
     */
    private NetworkInfo setWifi(boolean up) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        return info;
    }

    private void setAlias(String alias) {
        // commit() writes synchronously, so a screen built right afterwards reads this alias as
        // its device name; the receiver keeps "Receiver B" even after the alias changes to "Sender
        // A".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ALIAS", alias).commit();
    }

    /**
     * Writes size pseudo-random bytes into the Out folder on external storage, seeded with size so
     * that equal sizes give equal content; a size of 0 makes an empty file.
     */
    private static File write(String name, int size) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Out");
        dir.mkdirs();
        File file = new File(dir, name);
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * Adds the file to the shared selection that SendActivity reads, with its name and length
     * taken from the file.
     */
    private static void select(File file) {
        MediaItem item = new MediaItem(file.getPath());
        item.name = file.getName();
        item.size = file.length();
        SelectionManager.setSelected(item, true);
    }

    private static void idle() {
        // Advances the main looper clock by 20 ms, running the tasks and Choreographer frames that
        // fall due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Polls up to 500 times, each round moving 20 ms of looper time and then sleeping 20 ms of
     * real time, so a condition gets about 10 s of each before the test fails.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view from the adapter, since rows that were never laid out in the test
     * have no live view to read.
     */
    private static String percentOfRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tvPercent)).getText().toString();
    }

    private static void tapLabel(ReceiverActivity receiver, String alias) {
        // Searches the radar's children for a TextView whose text equals the alias, clicks the
        // first match and fails the test if none matches.
        ViewGroup radar = (RandomTextView) receiver.findViewById(R.id.randomTextView);
        for (int i = 0; i < radar.getChildCount(); i++) {
            View child = radar.getChildAt(i);
            if (child instanceof TextView && alias.equals(((TextView) child).getText().toString())) {
                child.performClick();
                return;
            }
        }
        fail("no label " + alias);
    }

    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void selectedFilesAreFoundOfferedAndReceivedByteIdentical() throws Exception {
        File big = write("big.bin", 300_000);
        File small = write("small.txt", 1_234);
        select(big);
        select(small);
        // The empty file counts as selected, so the count is 3, but only the two non-empty files
        // reach the receiver.
        select(write("empty.txt", 0));

        setAlias("Receiver B");
        ActivityController<ReceiverActivity> rc = Robolectric.buildActivity(ReceiverActivity.class).setup();
        ReceiverActivity receiver = rc.get();
        assertEquals("Receiver B", text(receiver, R.id.tvDeviceName));
        assertEquals("HomeNet", text(receiver, R.id.tvWifiName));

        setAlias("Sender A");
        ActivityController<SendActivity> sc = Robolectric.buildActivity(SendActivity.class).setup();
        SendActivity sender = sc.get();
        // contains("3") checks that the count appears in the label, whatever words surround it.
        assertTrue(text(sender, R.id.tvSelectedCount).contains("3"));
        sender.findViewById(R.id.btnSend).performClick();
        final ListView receivers = (ListView) sender.findViewById(R.id.lvReceivers);
        // Discovery after the send click is asynchronous; the receiver's alias turns up as the
        // list's only item.
        waitFor("the receiver in the list", () -> receivers.getCount() == 1);
        assertEquals("Receiver B", receivers.getAdapter().getItem(0));
        receivers.performItemClick(null, 0, 0);

        final ListView received = (ListView) receiver.findViewById(R.id.listview);
        // The adapter is set only once the offer arrives, hence the null check before getCount.
        waitFor("the offer", () -> received.getAdapter() != null && received.getCount() == 2);
        assertEquals(app.getString(R.string.click_to_send), ShadowToast.getTextOfLatestToast());
        assertEquals("big.bin", ((MediaItem) received.getAdapter().getItem(0)).name);
        assertEquals("small.txt", ((MediaItem) received.getAdapter().getItem(1)).name);

        // Tapping the sender's label on the radar accepts the offer and shows the receive panel.
        tapLabel(receiver, "Sender A");
        assertEquals(View.VISIBLE, receiver.findViewById(R.id.rlReceiveFile).getVisibility());
        final LottieAnimationView done = (LottieAnimationView) receiver.findViewById(R.id.cbStatus);
        waitFor("the done animation", done::isAnimating);
        // The sender's end toast names the receiver through the same format string.
        waitFor("the sender's end", () -> app.getString(R.string.transfer_files_sent, "Receiver B").equals(ShadowToast.getTextOfLatestToast()));

        assertArrayEquals(Files.readAllBytes(big.toPath()), Files.readAllBytes(new File(Constants.RECEIVE_PATH, "big.bin").toPath()));
        assertArrayEquals(Files.readAllBytes(small.toPath()), Files.readAllBytes(new File(Constants.RECEIVE_PATH, "small.txt").toPath()));
        ListView sending = (ListView) sender.findViewById(R.id.lvSending);
        // Rows 0 and 1 are the two files, and on both ends each must reach 100%.
        for (int i = 0; i < 2; i++) {
            assertEquals("100%", percentOfRow(received, i));
            assertEquals("100%", percentOfRow(sending, i));
        }
        // A finished row reused for a file still arriving shows it unchecked.
        MediaItem arriving = new MediaItem("/Out/late.bin");
        arriving.percent = 40;
        SelectionManager.getTransferFiles().add(arriving);
        View reused = received.getAdapter().getView(2, received.getAdapter().getView(0, null, received), received);
        assertFalse(((CompoundButton) reused.findViewById(R.id.cbStatus)).isChecked());
        waitFor("the end of the done animation", () -> done.getVisibility() == View.GONE);
        // A completed receive stores GOOD_APP, the flag the main hub reads before offering the
        // rate prompt.
        assertTrue(AppUtils.getBoolean(app, "GOOD_APP", false));

        // Leaving closes the sockets and empties the shared list.
        sc.destroy();
        rc.destroy();
        assertTrue(SelectionManager.getTransferFiles().isEmpty());
        // Binding the same port for TCP and for UDP only works if both screens released it; a
        // BindException here means a socket stayed open.
        new ServerSocket(PORT).close();
        new DatagramSocket(PORT).close();
    }

    @Test
    public void wifiGoingDownAndUpIsShownOnBothScreens() throws Exception {
        ActivityController<ReceiverActivity> rc = Robolectric.buildActivity(ReceiverActivity.class).setup();
        ActivityController<SendActivity> sc = Robolectric.buildActivity(SendActivity.class).setup();
        final TextView receiverWifi = (TextView) rc.get().findViewById(R.id.tvWifiName);
        final TextView senderWifi = (TextView) sc.get().findViewById(R.id.tvWifiName);

        final String hint = app.getString(R.string.no_wifi_hint);
        // setWifi(false) both installs the disconnected state and returns the info that the
        // broadcast carries.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, setWifi(false)));
        waitFor("the hint", () -> hint.equals(receiverWifi.getText().toString()) && hint.equals(senderWifi.getText().toString()));
        assertEquals(Color.RED, receiverWifi.getCurrentTextColor());
        assertEquals(Color.RED, senderWifi.getCurrentTextColor());

        // Back up: the receive screen restarts its transfer server in place of the old one.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, setWifi(true)));
        waitFor("the name", () -> "HomeNet".equals(receiverWifi.getText().toString()) && "HomeNet".equals(senderWifi.getText().toString()));
        idle();
        // No dialog may have appeared across the drop and the restart.
        assertNull(ShadowDialog.getLatestDialog());
        // A successful connect shows that a server listens on PORT again.
        new Socket("127.0.0.1", PORT).close();
        sc.destroy();
        rc.destroy();
    }

    @Test
    public void senderLeavingMidFileShowsAbortDialogAndLeavesNoPart() throws Exception {
        ActivityController<ReceiverActivity> rc = Robolectric.buildActivity(ReceiverActivity.class).setup();
        final ReceiverActivity receiver = rc.get();
        // The test plays the sender: the greeting, the alias, two ints, then one file name with a
        // length of 1000 bytes.
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeUTF("HELLO");
            out.writeUTF("Sender A");
            out.writeInt(0);
            out.writeInt(1);
            out.writeUTF("part.bin");
            out.writeLong(1000);
            out.flush();
            final RandomTextView radar = (RandomTextView) receiver.findViewById(R.id.randomTextView);
            waitFor("the offer", () -> radar.getKeyWords().contains("Sender A"));
            tapLabel(receiver, "Sender A");
            // The receiver answers the tap with ACCEPT on the same socket.
            assertEquals("ACCEPT", new DataInputStream(socket.getInputStream()).readUTF());
            out.writeUTF("START");
            // Only 400 of the announced 1000 bytes are sent before the socket closes at the end of
            // the try block, cutting the file short.
            out.write(new byte[400]);
            out.flush();
        }
        waitFor("the abort dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.transfer_abort_desc), latestDialog().getTitleView().getText().toString());
        assertFalse(((RandomTextView) receiver.findViewById(R.id.randomTextView)).getKeyWords().contains("Sender A"));
        // The partial file is removed, not left behind with 400 bytes.
        assertFalse(new File(Constants.RECEIVE_PATH, "part.bin").exists());
        rc.destroy();
    }

    @Test
    public void leavingTheSendScreenWithAnOfferOpenTellsTheReceiver() throws Exception {
        select(write("one.txt", 10));
        ActivityController<ReceiverActivity> rc = Robolectric.buildActivity(ReceiverActivity.class).setup();
        setAlias("Sender A");
        ActivityController<SendActivity> sc = Robolectric.buildActivity(SendActivity.class).setup();
        sc.get().findViewById(R.id.btnSend).performClick();
        final ListView receivers = (ListView) sc.get().findViewById(R.id.lvReceivers);
        waitFor("the receiver", () -> receivers.getCount() == 1);
        receivers.performItemClick(null, 0, 0);
        final RandomTextView radar = (RandomTextView) rc.get().findViewById(R.id.randomTextView);
        waitFor("the offer", () -> radar.getKeyWords().contains("Sender A"));

        // Destroying the sender while its offer is waiting for a tap must reach the receiver,
        // which shows the by-user abort text and empties the radar.
        sc.destroy();
        waitFor("the abort dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.transfer_abort_desc_by_user), latestDialog().getContentView().getText().toString());
        assertTrue(radar.getKeyWords().isEmpty());
        rc.destroy();
    }

    @Test
    public void transferErrorShowsItsDialog() throws Exception {
        // Another program holds the port: the receive screen cannot serve.
        try (ServerSocket busy = new ServerSocket(PORT)) {
            ActivityController<ReceiverActivity> rc = Robolectric.buildActivity(ReceiverActivity.class).setup();
            waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
            assertEquals(app.getString(R.string.sender_transfer_interrupt), latestDialog().getContentView().getText().toString());
            rc.destroy();
        }
    }

    @Test
    public void sendWithoutARegularNonEmptyFileFindsNoReceivers() throws Exception {
        // An empty file and a directory are the only selections, so the send click shows the
        // no-file toast and never shows the receivers hint.
        select(write("empty.txt", 0));
        select(new File(Environment.getExternalStorageDirectory(), "Out"));
        ActivityController<SendActivity> sc = Robolectric.buildActivity(SendActivity.class).setup();
        sc.get().findViewById(R.id.btnSend).performClick();
        assertEquals(app.getString(R.string.no_file), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, sc.get().findViewById(R.id.tvReceiversHint).getVisibility());
        sc.destroy();
    }

    @Test
    public void pickerButtonsOpenEveryPicker() {
        SendActivity sender = Robolectric.buildActivity(SendActivity.class).setup().get();
        // buttons and pickers are parallel arrays: entry i pairs a button with the class it opens,
        // followed by the type extra after a space when the intent has one.
        int[] buttons = {R.id.btnPickApps, R.id.btnPickImages, R.id.btnPickVideos, R.id.btnPickMusic, R.id.btnPickFiles,
                R.id.btnPickDocuments, R.id.btnPickApks, R.id.btnPickArchives, R.id.btnPickBigFiles, R.id.btnPickDownloads, R.id.btnPickSearch};
        String[] pickers = {"apps.SendAppsActivity", "images.SendImagesActivity", "videos.SendVideosActivity", "musics.SendMusicsActivity",
                "files.SendFileActivity", "zips.SendZipsActivity docs", "zips.SendZipsActivity apks", "zips.SendZipsActivity archives",
                "zips.SendZipsActivity bigfiles", "downloads.SendDownloadActivity", "search.SearchFilesActivity"};
        for (int i = 0; i < buttons.length; i++) {
            sender.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(sender).getNextStartedActivity();
            String type = started.getStringExtra("type");
            // Class names are compared with the send package prefixed, so pickers lists them
            // relative to it.
            assertEquals("com.pelmetor.sharetransferfile.activities.send." + pickers[i],
                    started.getComponent().getClassName() + (type == null ? "" : " " + type));
        }
    }
}
