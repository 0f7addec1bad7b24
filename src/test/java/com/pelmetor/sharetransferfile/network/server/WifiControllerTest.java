/*
 * Puts one network named after the app and one other into the shadow WifiManager's scan results,
 * then drives WifiController with system broadcasts. It idles the main looper after each broadcast
 * so registered receivers run. It checks in turn that the scan listener sees only the app's
 * network and that connectToNetwork saves and enables a configuration for it. It then checks that
 * the connected listener fires and that destroy leaves no configured network whose SSID holds the
 * prefix.
 */
package com.pelmetor.sharetransferfile.network.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.pelmetor.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiControllerTest {

    @Test
    public void reportsOnlyPrefixedNetworksJoinsOneAndReportsTheConnection() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        String prefix = app.getString(R.string.app_name);
        ScanResult ours = ShadowScanResult.newInstance(prefix + "-4711", "02:00:00:00:00:01", "[ESS]", -40, 2412);
        ScanResult cafe = ShadowScanResult.newInstance("Cafe", "02:00:00:00:00:02", "[ESS]", -50, 2437);
        // Cafe is listed first, so a report holding only ours shows a filter on the name, not on
        // list order.
        shadowOf(wifiManager).setScanResults(Arrays.asList(cafe, ours));

        WifiController controller = new WifiController(app);
        final List<ScanResult> reported = new ArrayList<>();
        final boolean[] connected = {false};
        controller.setScanListener(results -> reported.addAll(results));
        controller.setConnectedListener(() -> connected[0] = true);

        // Wi-Fi on: the controller scans, and the results arrive.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(ours), reported);

        assertTrue(controller.connectToNetwork(ours.SSID, ours.BSSID));
        int joined = shadowOf(wifiManager).getLastEnabledNetwork().first;
        // Android keeps a plain SSID in a WifiConfiguration inside double quotes, so the saved
        // entry is compared with the quoted name.
        assertEquals("\"" + ours.SSID + "\"", shadowOf(wifiManager).getWifiConfiguration(joined).SSID);

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ours.SSID);
        // The connection info names our SSID before the connected broadcast is sent, so it is
        // already in place if the controller reads it on that broadcast.
        shadowOf(wifiManager).setConnectionInfo(info);
        // Arguments: detailed state, network type 1 (ConnectivityManager.TYPE_WIFI), subtype 0,
        // available, state CONNECTED.
        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, up));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connected[0]);

        // Leaving forgets the app's networks.
        controller.destroy();
        for (WifiConfiguration configuration : wifiManager.getConfiguredNetworks()) {
            assertFalse(configuration.SSID.contains(prefix));
        }
    }
}
