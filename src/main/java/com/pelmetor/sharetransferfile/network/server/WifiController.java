/*
 * Watches Wi-Fi broadcasts and turns three of them into listener calls, keeping only networks
 * whose SSID contains the inherited ssidPrefix. The constructor registers the receiver. When Wi-Fi
 * becomes enabled, a scan starts and scanTask repeats it every scanInterval ms on the handler.
 * Scan results are filtered by SSID before they reach the scan listener. Network state changes go
 * to the connected or disconnected listener. connectToNetwork moves the target network above the
 * other saved networks, and destroy must be called to unregister the receiver and stop the scan
 * loop.
 */
package com.pelmetor.sharetransferfile.network.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.Toast;

import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.network.WifiUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class WifiController extends BaseWifiManager {

    /**
     * Created when the object is built, so it posts to the looper of the constructing thread, and
     * scanTask runs there.
     */
    Handler handler = new Handler();
    private static final int PRIORITY = 10000;
    private Context context;
    private ScanResultsListener scanListener;
    private ConnectedListener connectedListener;
    private DisconnectedListener disconnectedListener;
    /**
     * Time between scans in milliseconds; with 1500, startScan is called about every 1.5 seconds
     * while the loop runs.
     */
    private int scanInterval = 1500;
    public WifiController(Context context) {
        super(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.SCAN_RESULTS");
        filter.addAction("android.net.wifi.RSSI_CHANGED");
        filter.addAction("android.net.wifi.NETWORK_IDS_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
        filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");

        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.PICK_WIFI_NETWORK");
        this.context = context;
        // This registration stays active until destroy unregisters it.
        this.context.registerReceiver(receiver, filter);

    }

    public void setScanListener(ScanResultsListener listener) {
        this.scanListener = listener;
    }
    public void setConnectedListener(ConnectedListener listener) {
        this.connectedListener = listener;
    }
    public void setDisconnectedListener(DisconnectedListener listener) {
        this.disconnectedListener = listener;
    }

    /**
     * When connected, the listener fires only if the current Wi-Fi name contains ssidPrefix, and a
     * null name shows a toast instead. When connected with no connected listener set, neither
     * branch runs.
     */
    private void onNetworkStateChanged(NetworkInfo networkInfo) {
        if(networkInfo.isConnected() && connectedListener != null){
            String host = WifiUtils.getWifiName(SelectionManager.getAppContext());
            if(host != null){
                if(host.contains(ssidPrefix)){
                    connectedListener.onConnected();
                }
            }else {
                Toast.makeText(context, "WIFI NULL", Toast.LENGTH_SHORT).show();
            }

        }else if(!networkInfo.isConnected() && disconnectedListener!=null){
            disconnectedListener.onDisconnected();
        }
    }

    /**
     * If getScanResults returns null, nothing is delivered to the listener.
     */
    private void deliverScanResults() {
        List<ScanResult> results = wifiManager.getScanResults();
        if(results!= null){
            results = this.filterScanResults(results);
            if(scanListener!=null){
                scanListener.onScanResults(results);
            }
        }
    }

    /**
     * context is cleared only after a successful unregister. An IllegalArgumentException from a
     * receiver that is not registered is swallowed and leaves context set. Pending scanTask posts
     * are removed before release is called.
     */
    public void destroy() {
        removeNetworks(ssidPrefix);
        if (receiver != null && context!=null) {
            try {
                context.unregisterReceiver(receiver);
                context = null;
            } catch (IllegalArgumentException e) {
            }
        }
        if(handler!=null && scanTask!=null){
            handler.removeCallbacks(scanTask);
        }
        release();
    }

    /**
     * Only the enabled state acts: it scans at once, and scanTask takes over after scanInterval.
     */
    protected void onWifiStateChanged(int state) {
        if(state == WifiManager.WIFI_STATE_ENABLED){
            wifiManager.startScan();
            handler.postDelayed(scanTask, scanInterval);
        }
    }

    /**
     * Dereferences context, which destroy sets to null after it unregisters.
     */
    public boolean isWifiConnected(){
        return  ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    private List<ScanResult> filterScanResults(List<ScanResult> results) {

        results = filterBySsid(results);

        return results;
    }

    /**
     * Keeps results whose SSID contains ssidPrefix anywhere: if the prefix were "Share", both
     * "Share-1" and "MyShare" pass. A null input gives null.
     */
    private List<ScanResult> filterBySsid(List<ScanResult> results) {
        if(results!= null){
            List<ScanResult> filtered = new ArrayList<ScanResult>();
            for(ScanResult res : results){
                if(res.SSID.contains(ssidPrefix)){
                    filtered.add(res);
                }
            }


            return filtered;
        }
        return null;
    }

    public static interface ScanResultsListener {
        public void onScanResults(List<ScanResult> results);
    }
    public static interface ConnectedListener {
        public void onConnected();
    }
    public static interface DisconnectedListener {
        public void onDisconnected();
    }


    /**
     * Reposts itself after every run while wifiManager is non-null, so only removeCallbacks in
     * destroy ends the loop.
     */
    Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            if(wifiManager!=null){
                wifiManager.startScan();
                handler.postDelayed(this, scanInterval);
            }
        }
    };

    /**
     * Removes saved networks that match ssidPrefix and drops the current connection. It then sets
     * priority 0 on every other saved network that has an SSID, adds the target with priority
     * 10000 so it outranks them, and returns the result of enableNetwork with disableOthers set to
     * true.
     */
    public boolean connectToNetwork(String ssid, String bssid) {
        removeNetworks(this.ssidPrefix);
        WifiInfo con = wifiManager.getConnectionInfo();
        wifiManager.disableNetwork(con.getNetworkId());
        wifiManager.disconnect();
        for(WifiConfiguration config : wifiManager.getConfiguredNetworks()){
            // Saved configurations store SSIDs inside double quotes, so ssid is wrapped the same
            // way before comparing.
            if(config.SSID!= null && !config.SSID.equals("\"" + ssid + "\"")){
                config.priority = 0;
                wifiManager.updateNetwork(config);
            }
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.BSSID = bssid;
        config.priority = PRIORITY;
        setupConfiguration(config);
        try {
            // ipAssignment is a hidden field, set through reflection
            Field f = config.getClass().getField("ipAssignment");

            // If the lookup or the assignment fails, the exception is printed and the network is
            // still added.
            f.set(config, Enum.valueOf((Class<Enum>) f.getType(), "DHCP"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // addNetwork returns -1 on failure, and that id goes to enableNetwork unchanged.
        int networkId = wifiManager.addNetwork(config);
        return wifiManager.enableNetwork(networkId, true);
    }


    /**
     * Stops Wi-Fi through the inherited methods, then starts it again, in that order.
     */
    public void restart() {
        stopWifi();
        startWifi();
    }

    /**
     * Calls checkConfiguration on each saved configuration it visits up to the first quoted SSID
     * match, and returns null when nothing matches.
     */
    private WifiConfiguration findConfiguration(String ssid) {

        for(WifiConfiguration conf : wifiManager.getConfiguredNetworks()){
            checkConfiguration(conf);
            if(conf.SSID!= null && conf.SSID.equals("\"" + ssid + "\"")){
                return conf;
            }
        }
        return null;
    }


    /**
     * Removes the current network's saved configuration, then calls saveConfiguration to persist
     * the change.
     */
    private void forgetCurrentNetwork() {
        WifiInfo con = wifiManager.getConnectionInfo();
        wifiManager.removeNetwork(con.getNetworkId());
        wifiManager.saveConfiguration();
    }
    private WifiInfo getCurrentConnection(){
        return wifiManager.getConnectionInfo();
    }

    /**
     * Compares actions by string equality. Only Wi-Fi state, network state and scan results are
     * dispatched, while the other registered actions, PICK_WIFI_NETWORK included, arrive and do
     * nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                onWifiStateChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN));
            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // The NetworkInfo extra is passed straight through, and onNetworkStateChanged
                // dereferences it without a null check.
                onNetworkStateChanged((NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO));
            } else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                deliverScanResults();
            } else if (intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {

            }else if(intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)){

            }else if(intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)){


            }else if(intent.getAction().equals(WifiManager.NETWORK_IDS_CHANGED_ACTION)){

            }
        }
    };
}
