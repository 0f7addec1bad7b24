/*
 * Turns Wi-Fi system broadcasts into message codes for one Handler, through a single shared
 * instance. registerListener registers a receiver for network state, supplicant connection and
 * hotspot state changes and stores the handler. The receiver translates each event into a STATE_*
 * code sent with sendEmptyMessage. stopListening unregisters the receiver and drops the handler.
 * The context and handler are static, so only one listener is served at a time.
 */
package com.pelmetor.sharetransferfile.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.pelmetor.sharetransferfile.network.WifiUtils;

public class WifiUtil {

    public static final boolean DEBUG = true;
    private static final String TAG = "WifiUtil";

    // Message codes sent to the registered handler
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_DISCONNECTED = 2;

    /**
     * Key of the int extra read from the hotspot state broadcast. The value is compared with the
     * AP_STATE_* constants below.
     */
    public static final String WIFI_STATE_EXTRA = "wifi_state";

    public static final int STATE_AP_ENABLED = 3;
    public static final int STATE_AP_FAILED = 4;
    public static final int STATE_AP_DISABLED = 5;

    // Values of the hotspot state extra
    public static int AP_STATE_DISABLING=10;
    public static int AP_STATE_DISABLED=11;
    public static int AP_STATE_ENABLING=12;
    public static int AP_STATE_ENABLED=13;
    public static int AP_STATE_FAILED=14;
        private static WifiUtil instance = null;
    /**
     * Set only when the instance is first created, so the context passed to later getInstance
     * calls is ignored.
     */
    private static Context context;
    private static Handler handler;

    private WifiUtil(Context context) {
        Log.d(TAG, "WifiUtil construct");
        this.context = context;
    }

    public static WifiUtil getInstance(Context context) {
        if (instance == null)
            instance = new WifiUtil(context);
        return instance;
    }

    /**
     * A supplicant disconnect or a network that is neither connected nor connecting sends
     * STATE_DISCONNECTED. A connected network sends STATE_CONNECTED, and a connecting network
     * sends nothing. A missing hotspot state reads as -1 and matches no case. Every message is
     * dropped while no handler is set.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "WifiAPUtils onReceive: "+intent.getAction());
            if (DEBUG)
                Log.d(TAG, "onReceive: " + intent.getAction());
            if (intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
                boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
                if (DEBUG)
                    Log.d(TAG, "onReceive:1 " + connected);
                if (!connected) {
                    if (handler != null)
                        handler.sendEmptyMessage(STATE_DISCONNECTED);
                }
            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                final NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (handler != null)
                        handler.sendEmptyMessage(STATE_CONNECTED);
                } else if (networkInfo != null && (!networkInfo.isConnectedOrConnecting() && handler != null)) {
                    handler.sendEmptyMessage(STATE_DISCONNECTED);
                }
            } else if(intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
                if (DEBUG)
                    Log.d(TAG, "onReceive: 3");
                int apState = intent.getIntExtra(WIFI_STATE_EXTRA, -1);
                if (DEBUG)
                    Log.d(TAG, "onReceive: " + apState);
                if(apState==AP_STATE_ENABLED &&  handler!=null) {
                    handler.sendEmptyMessage(STATE_AP_ENABLED);
                }
                // Failed and disabled reports are sent only when WifiUtils no longer reports the
                // hotspot as enabled.
                if(apState==AP_STATE_FAILED&&  handler!=null && !WifiUtils.isHotspotEnabled(context)) {
                    handler.sendEmptyMessage(STATE_AP_FAILED);
                }
                if(apState==AP_STATE_DISABLED&&  handler!=null && !WifiUtils.isHotspotEnabled(context)) {
                    handler.sendEmptyMessage(STATE_AP_DISABLED);
                }

            }


        }
    };

    /**
     * Registers the receiver with the stored static context and not the caller's. A later call
     * replaces the handler that gets the messages.
     */
    public void registerListener(Handler handler) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        context.registerReceiver(receiver, filter);
        this.handler = handler;
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. It is
     * caught here, and in that case the handler is left as it was because the assignment comes
     * after the call.
     */
    public void stopListening() {
        try {
            context.unregisterReceiver(receiver);
            handler = null;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }
}
