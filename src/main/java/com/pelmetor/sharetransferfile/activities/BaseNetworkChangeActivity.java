/*
 * Adds network watching on top of BaseActivity. While the activity is resumed, a receiver listens
 * for connectivity and hotspot state changes and passes the current active NetworkInfo to the
 * subclass. The receiverRegistered flag keeps registering and unregistering paired, so onPause
 * never unregisters a receiver that was not registered. The delete receiver from BaseActivity is
 * still registered through the super calls.
 */
package com.pelmetor.sharetransferfile.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

public abstract class BaseNetworkChangeActivity extends BaseActivity {

  private   boolean receiverRegistered=false;
    public String simpleName = getClass().getSimpleName();



    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("Trigger","getNetworkInfo");
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Fires on connectivity and hotspot state changes and reports the active network.
            // This value is null when no network is active.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            onNetworkChanged(networkInfo);
        }
    };

    /**
     * networkInfo is null when no network is active. For a hotspot change it describes the active
     * network, not the hotspot itself.
     */
    protected abstract void onNetworkChanged(NetworkInfo networkInfo);


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {

        super.onResume();
        // The flag prevents a second registration if onResume runs again without a matching
        // onPause.
        if(!receiverRegistered){
            receiverRegistered=true;
            IntentFilter intf = new IntentFilter();

            intf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intf.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            registerReceiver(networkReceiver,intf);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(receiverRegistered){
            receiverRegistered=false;
            unregisterReceiver(networkReceiver);
        }
    }


}
