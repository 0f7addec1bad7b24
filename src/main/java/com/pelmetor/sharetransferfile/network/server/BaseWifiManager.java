package com.pelmetor.sharetransferfile.network.server;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.pelmetor.sharetransferfile.network.ShareConfig;

import java.util.List;

/**
 * Wi-Fi switching and saved-network housekeeping for WifiController. The networks it looks for are
 * named with ssidPrefix, the app's name. release() puts Wi-Fi back on or off as it was found.
 */
public class BaseWifiManager {

    protected WifiManager wifiManager;
    protected String ssidPrefix = ShareConfig.APP_NAME;
    private final boolean wifiWasEnabled;

    public BaseWifiManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiWasEnabled = wifiManager.isWifiEnabled();
    }

    public void startWifi() {
        wifiManager.setWifiEnabled(true);
    }

    public void stopWifi() {
        wifiManager.setWifiEnabled(false);
    }

    /** Forgets every saved network whose SSID contains the prefix. */
    public void removeNetworks(String prefix) {
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null) {
            return;
        }
        for (WifiConfiguration configuration : configurations) {
            if (configuration.SSID != null && configuration.SSID.contains(prefix)) {
                wifiManager.removeNetwork(configuration.networkId);
            }
        }
        wifiManager.saveConfiguration();
    }

    /** The app's networks are open: no key management. */
    protected void setupConfiguration(WifiConfiguration configuration) {
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    }

    /** Saved SSIDs are compared in quotes; one saved without them gets them. */
    protected void checkConfiguration(WifiConfiguration configuration) {
        if (configuration.SSID != null && !configuration.SSID.startsWith("\"")) {
            configuration.SSID = "\"" + configuration.SSID + "\"";
        }
    }

    public void release() {
        if (wifiManager.isWifiEnabled() != wifiWasEnabled) {
            wifiManager.setWifiEnabled(wifiWasEnabled);
        }
    }
}
