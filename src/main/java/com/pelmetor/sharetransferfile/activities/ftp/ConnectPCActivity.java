/*
 * Shows whether the phone is on Wi-Fi and lets the user start or stop WebService, showing a
 * browser address built from the local IP on port 5000 while it runs. The serverRunning flag
 * records whether the service was started from this screen. The button flips it, and the Wi-Fi
 * handler registered with WifiUtil stops the service and clears it when the network changes. If no
 * local IP is found, message -1 goes to ConnectHandler, which shows an error and ends the process
 * two seconds later. onDestroy stops the Wi-Fi listening that onCreate began.
 */
package com.pelmetor.sharetransferfile.activities.ftp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.guo.duoduo.httpserver.service.WebService;
import com.guo.duoduo.httpserver.util.NetUtils;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.activities.BaseActivity;
import com.pelmetor.sharetransferfile.wifi.WifiUtil;
import com.pelmetor.sharetransferfile.network.WifiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ConnectPCActivity extends BaseActivity {

    ImageView statusIcon;
    TextView hintText;
    TextView wifiNameText;
    TextView addressText;
    Button connectButton;
    /**
     * Flipped only after a click has updated the views, so the click handler sees the state from
     * before the tap. The Wi-Fi handler sets it false whenever it stops the service.
     */
    private boolean serverRunning = false;
    private ConnectHandler serverHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connect_pc);
        // Created before any click handler can reach showAddress, which posts its failure message
        // to this handler.
        serverHandler = new ConnectHandler(this);

        hintText = findViewById(R.id.tvConnectHint);
        wifiNameText = findViewById(R.id.tvWifiName);
        addressText = findViewById(R.id.tvNameHostPost);
        connectButton = findViewById(R.id.btnConnect);
        statusIcon = findViewById(R.id.lottieView);

        // Sets the first layout from the current connection; later changes arrive through
        // uiHandler once the listener below is registered.
        updateWifiStatus();
        loadBannerAd(getString(R.string.admob_banner));
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // True here means the server was running before this tap. The service is stopped
                // and the start label and pre-phone hint come back.
                if (serverRunning) {
                    addressText.setVisibility(View.GONE);
                    connectButton.setText(getString(R.string.start_server));
                    hintText.setText(getString(R.string.instruction_pre_phone));
                    stopService(new Intent(getApplicationContext(),
                            WebService.class));

                    showInterstitialAd();
                } else {
                    addressText.setVisibility(View.VISIBLE);
                    // The address is read when the server starts. On failure the text is not
                    // filled here, and ConnectHandler replaces it with an error.
                    showAddress();
                    connectButton.setText(getString(R.string.stop_server));
                    hintText.setText(getString(R.string.instruction));
                    startService(new Intent(getApplicationContext(),
                            WebService.class));
                }
                serverRunning = !serverRunning;
            }
        });
        findViewById(R.id.ibtBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectPCActivity.this.onBackPressed();
            }
        });
        // Wi-Fi state messages from here on reach uiHandler until stopListening in onDestroy.
        WifiUtil.getInstance(this).registerListener(uiHandler);
        loadInterstitialAd(getString(R.string.admob_full));
    }

    /**
     * The connected case shows the network name and enables the start button. Otherwise the button
     * is disabled and labelled no Wi-Fi, so the server cannot be started without a network. The
     * connected branch leaves hintText as it was.
     */
    public void updateWifiStatus() {
        if (isWifiConnected(this)) {
            wifiNameText.setText(WifiUtils.getWifiName(this));
            connectButton.setText(getString(R.string.start_server));
            connectButton.setEnabled(true);
            addressText.setVisibility(View.GONE);
            statusIcon.setImageResource(R.drawable.wifi_on);
        } else {
            hintText.setText(getString(R.string.instruction_pre_phone));
            wifiNameText.setText(getString(R.string.no_wifi_hint));

            connectButton.setText(getString(R.string.no_wifi));
            connectButton.setEnabled(false);
            addressText.setVisibility(View.GONE);
            statusIcon.setImageResource(R.drawable.wifi_off);
        }
    }

    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 1 stops a running server (its address may have changed), sets the connected layout
            // with the current network name and enables the button; 2 stops a running server,
            // disables the button and shows the no-Wi-Fi hint.
            switch (msg.what) {
                case WifiUtil.STATE_CONNECTED:
                    if (serverRunning) {
                        stopService(new Intent(getApplicationContext(), WebService.class));
                        serverRunning = false;
                    }
                    //update wifi status
                    wifiNameText.setText(WifiUtils.getWifiName(ConnectPCActivity.this));
                    connectButton.setText(getString(R.string.start_server));
                    connectButton.setEnabled(true);
                    addressText.setVisibility(View.GONE);
                    statusIcon.setImageResource(R.drawable.wifi_on);

                    break;
                case WifiUtil.STATE_DISCONNECTED:
                    if (serverRunning) {
                        stopService(new Intent(getApplicationContext(), WebService.class));
                        serverRunning = false;
                    }
                    hintText.setText(getString(R.string.instruction_pre_phone));
                    wifiNameText.setText(getString(R.string.no_wifi_hint));

                    connectButton.setText(getString(R.string.no_wifi));
                    connectButton.setEnabled(false);
                    addressText.setVisibility(View.GONE);
                    statusIcon.setImageResource(R.drawable.wifi_off);
                    break;
            }

        }
    };

    /**
     * True when the active network is a connected Wi-Fi network, the one whose address is served.
     */
    public static boolean isWifiConnected(Context context) {
        // Each condition calls getActiveNetworkInfo again. The null test comes first, so the later
        // calls only run when a network exists. Mobile data, or no network at all, gives false.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected()
                && cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, and the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showAddress() {
        String ipAddress = NetUtils.getLocalIpAddress(this
            .getApplicationContext());
        // Both null and an empty string count as failure and take the -1 path.
        if (TextUtils.isEmpty(ipAddress)) {
            Message message = new Message();
            message.what = -1;
            if (serverHandler != null) {
                serverHandler.sendMessage(message);
            }
        } else {
            addressText.setText("http://" + ipAddress + ":5000/");
        }
    }

    /**
     * Avoid memory leaks
     */
    private static class ConnectHandler extends Handler {

        /**
         * Holding the activity only weakly means that messages arriving after it is collected are
         * dropped at the null check below.
         */
        private WeakReference<ConnectPCActivity> activityRef;

        public ConnectHandler(ConnectPCActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ConnectPCActivity activity = activityRef.get();
            if (activity == null)
                return;
            switch (msg.what) {
                // Only -1 is handled. The address text becomes an error message, and after 2
                // seconds (2000 ms) the activity finishes and the whole process is killed.
                case -1:
                    activity.addressText.setText("The phone network address failed to exit the program");
                    activity.serverHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                            android.os.Process.killProcess(android.os.Process
                                    .myPid());
                        }
                    }, TimeUnit.SECONDS.toMillis(2));
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the Wi-Fi callbacks before the views that uiHandler updates are torn down.
        WifiUtil.getInstance(this).stopListening();
        super.onDestroy();
    }

    @Override
    public void onFilesDeleted(ArrayList<String> deletedFiles) {

    }
}
