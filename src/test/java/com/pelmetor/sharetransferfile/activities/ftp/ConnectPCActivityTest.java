/*
 * Runs the PC sharing screen against a real WebService created in the test JVM. It fetches pages
 * over HttpURLConnection to check directory listings, file bytes and error codes, then checks that
 * the port closes after stop. open() fakes the Wi-Fi and connectivity state before launching the
 * activity, and wifi() sends network-state broadcasts to drive the disconnect and reconnect
 * handling. The activity only asks for the service to start; the test builds and creates the
 * service itself from the recorded start intent, and destroys it so the port is released.
 */
package com.pelmetor.sharetransferfile.activities.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.TextView;

import com.guo.duoduo.httpserver.service.WebService;
import com.pelmetor.filemanager.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** PC share: the screen starts and stops WebService, which serves external storage on port 5000. */
@RunWith(RobolectricTestRunner.class)
public class ConnectPCActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ConnectPCActivity screen;
    private Button button;
    private TextView address;

    @Before
    public void setUp() {
        // Granted before any activity starts, since the server's content is external storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Sets the Wi-Fi address (none when ip is null) and marks Wi-Fi as the connected active
     * network, then launches the screen and keeps its button and address label. The state must be
     * in place first, because the button is already enabled right after launch when Wi-Fi is up.
     */
    private void open(String ip) throws IOException {
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ip != null) {
            shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        screen = Robolectric.setupActivity(ConnectPCActivity.class);
        button = screen.findViewById(R.id.btnConnect);
        address = screen.findViewById(R.id.tvNameHostPost);
    }

    /**
     * Reads the whole response body in 8 KB chunks. getInputStream throws IOException on error
     * status codes, which is why status() is used for the 404 and 403 checks.
     */
    private static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static int status(String url) throws IOException {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    /**
     * Builds a Wi-Fi NetworkInfo in the given state, reusing the state's name for the detailed
     * state; valueOf throws for a State name with no DetailedState of that name. It then
     * broadcasts the info and idles the main looper so the screen has handled it before the
     * asserts.
     */
    private void wifi(NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startServesStorageToABrowserAndStopClosesThePort() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "PC docs");
        folder.mkdirs();
        // 70000 bytes is larger than the 8192-byte read buffer, so the download takes several
        // reads; seed 7 makes the content repeatable.
        byte[] data = new byte[70000];
        new Random(7).nextBytes(data);
        Files.write(new File(folder, "report.bin").toPath(), data);
        open("127.0.0.1");
        assertTrue(button.isEnabled());

        button.performClick();
        // The label is built from the address set in open and the server's port 5000.
        assertEquals("http://127.0.0.1:5000/", address.getText().toString());
        assertEquals(screen.getString(R.string.stop_server), button.getText().toString());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WebService.class.getName(), started.getComponent().getClassName());
        // create() runs only onCreate, yet the requests below get answers, so serving begins from
        // there and not from a start command.
        ServiceController<WebService> service = Robolectric.buildService(WebService.class, started).create();
        try {
            String root = new String(get(address.getText().toString()), StandardCharsets.UTF_8);
            // The space in the folder name is percent-encoded in the link and plain in the link
            // text.
            assertTrue(root, root.contains("<a href=\"/PC%20docs/\">PC docs/</a>"));
            String listing = new String(get(address.getText() + "PC%20docs/"), StandardCharsets.UTF_8);
            assertTrue(listing, listing.contains("<a href=\"/PC%20docs/report.bin\">report.bin</a>"));
            assertArrayEquals(data, get(address.getText() + "PC%20docs/report.bin"));
            assertEquals(404, status(address.getText() + "missing.txt"));
            // %2E%2E decodes to two dots, a request for the parent of the served root, which the
            // server refuses with 403 instead of listing.
            assertEquals(403, status(address.getText() + "%2E%2E/"));

            button.performClick();
            assertEquals(screen.getString(R.string.start_server), button.getText().toString());
            assertEquals(WebService.class.getName(),
                    shadowOf(app).getNextStoppedService().getComponent().getClassName());
        } finally {
            // Destroying in finally frees port 5000 even when an assertion fails, so the socket
            // check below and later tests see it closed.
            service.destroy();
        }
        try {
            // A ConnectException means nothing listens on the port any more; a successful connect
            // fails the test.
            new Socket("127.0.0.1", WebService.PORT).close();
            fail("port 5000 still open");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void noAddressShowsTheFailure() throws IOException {
        // With no IP set, the Wi-Fi info carries no address, so the start click takes the failure
        // branch.
        open(null);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The phone network address failed to exit the program", address.getText().toString());
        // finish and killProcess wait 2 s on the looper; the test stops before they run
        assertEquals(SystemClock.uptimeMillis() + 2000,
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void wifiLossWhileServingStopsTheServerAndStartWorksAgain() throws IOException {
        open("127.0.0.1");
        button.performClick();
        // Drains the start record so the next getNextStartedService returns only starts made after
        // this point.
        shadowOf(app).getNextStartedService();

        // Losing Wi-Fi while serving stops the service, disables the button and swaps the network
        // name for the no-Wi-Fi hint.
        wifi(NetworkInfo.State.DISCONNECTED);
        assertEquals(WebService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(button.isEnabled());
        assertEquals(screen.getString(R.string.no_wifi_hint), ((TextView) screen.findViewById(R.id.tvWifiName)).getText().toString());

        // Reconnecting re-enables the button but does not restart the server, so one click starts
        // it and turns the label to stop.
        wifi(NetworkInfo.State.CONNECTED);
        assertTrue(button.isEnabled());
        button.performClick();
        assertEquals(WebService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(screen.getString(R.string.stop_server), button.getText().toString());

        // A reconnect with no loss reported first: the server stops with the button back at start.
        wifi(NetworkInfo.State.CONNECTED);
        assertEquals(WebService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Because the stop left the button at start, a single click starts the service again.
        button.performClick();
        assertEquals(WebService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
