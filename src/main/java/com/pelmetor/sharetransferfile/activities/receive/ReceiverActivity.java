/*
 * Runs the receiving side of a peer transfer. startTransfer builds a TransferManager that
 * announces this device's alias and IP, and each sender's offer appears as an alias in the
 * RandomTextView. Tapping an alias marks the transfer started, calls startReceive and swaps the
 * scan layout for the file list. That list's rows come from the shared SelectionManager transfer
 * list, which onFilesOffered fills and onFileProgress updates. A Wi-Fi reconnect rebuilds
 * discovery through uiHandler. Back during a started transfer asks first, and onDestroy stops the
 * manager, clears the shared list and stops Wi-Fi listening.
 */
package com.pelmetor.sharetransferfile.activities.receive;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.lottie.LottieAnimationView;
import com.guo.duoduo.transfer.listener.PeerListener;
import com.guo.duoduo.transfer.listener.ReceiveListener;
import com.guo.duoduo.transfer.manager.TransferManager;
import com.guo.duoduo.transfer.model.MediaItem;
import com.guo.duoduo.transfer.model.PeerInfo;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.activities.BaseActivity;
import com.pelmetor.sharetransferfile.wifi.WifiUtil;
import com.pelmetor.sharetransferfile.network.WifiUtils;
import com.pelmetor.sharetransferfile.network.server.TransferServer;
import com.pelmetor.sharetransferfile.util.AppUtils;
import com.pelmetor.sharetransferfile.util.DeviceInfo;
import com.pelmetor.sharetransferfile.views.RandomTextView;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class ReceiverActivity extends BaseActivity implements SendingFilesAdapter.FileClickListener, TransferServer.TransferListener {

    private static final String TAG = ReceiverActivity.class.getSimpleName();
    /**
     * Set only by the alias tap and never reset. It decides whether back asks for confirmation or
     * leaves at once.
     */
    private boolean transferStarted = false;

    /**
     * Replaced on every startTransfer call; the previous manager is stopped before the new one is
     * made.
     */
    private TransferManager transferClient;
    private String deviceAlias;

    private TextView deviceNameText;
    private TextView wifiNameText;
    private RandomTextView randomText;
    private RelativeLayout scanLayout;
    private RelativeLayout receiveLayout;

    private ImageView backButton;
    private ListView fileList;

    private SendingFilesAdapter fileAdapter;
    private LottieAnimationView statusAnimation;
    private LottieAnimationView scanAnimation;
    private TextView tryAgainText;

    /**
     * On connect, discovery restarts with a fresh manager and the network name is shown in blue.
     * On disconnect, the label turns red with the no-Wi-Fi hint, and the current manager is left
     * running.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WifiUtil.STATE_CONNECTED:
                    startTransfer();
                    wifiNameText.setTextColor(Color.BLUE);
                    wifiNameText.setText(WifiUtils.getWifiName(ReceiverActivity.this));
                    break;
                case WifiUtil.STATE_DISCONNECTED:
                    wifiNameText.setTextColor(Color.RED);
                    wifiNameText.setText(getString(R.string.no_wifi_hint));
                    break;
            }
        }
    };

    /**
     * Reads the value stored under ALIAS, passing the device name as the fallback argument.
     */
    public String getAlias() {
        return AppUtils.getString(this, "ALIAS", DeviceInfo.getDeviceName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiver);
        tryAgainText = findViewById(R.id.tvTryAgain);
        statusAnimation = findViewById(R.id.cbStatus);
        scanAnimation = findViewById(R.id.scanAnimationView);
        deviceNameText = findViewById(R.id.tvDeviceName);
        wifiNameText = findViewById(R.id.tvWifiName);
        scanLayout = findViewById(R.id.rlScanSender);
        receiveLayout = findViewById(R.id.rlReceiveFile);
        fileList = findViewById(R.id.listview);
        randomText = findViewById(R.id.randomTextView);
        backButton = findViewById(R.id.ibtBack);
        randomText.setOnRippleViewClickListener(new RandomTextView.OnRippleViewClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onRippleViewClick(View view) {
                // Any tapped alias starts receiving on the current manager; the tapped view is not
                // used to choose a sender.
                transferStarted = true;
                transferClient.startReceive();
                scanLayout.setVisibility(View.GONE);
                receiveLayout.setVisibility(View.VISIBLE);
            }
        });
        // String concatenation always yields a non-null String, so a null alias would show as the
        // text "null".
        deviceAlias = "" + getAlias();
        deviceNameText.setText(deviceAlias);

        // Only the connected case is set here; otherwise the label keeps its layout text until a
        // Wi-Fi message arrives.
        if (WifiUtils.isWifiConnected(SelectionManager.getAppContext())) {
            wifiNameText.setTextColor(Color.BLUE);
            wifiNameText.setText(WifiUtils.getWifiName(this));
        }

        wifiNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the network name opens the system Wi-Fi settings so the user can join a
                // network.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReceiverActivity.this.onBackPressed();
            }
        });

        // Discovery starts before the Wi-Fi listener is registered, so a message 1 arriving later
        // starts it a second time; startTransfer stops the previous manager first.
        startTransfer();
        WifiUtil.getInstance(this).registerListener(uiHandler);
        loadInterstitialAd(getString(R.string.admob_full));
        // Shown when the scan animation ends. A tap hides it, rebuilds discovery and replays the
        // animation, which shows it again when it finishes.
        tryAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryAgainText.setVisibility(View.GONE);
                startTransfer();
                scanAnimation.playAnimation();
            }
        });

        // Only onAnimationEnd adds behaviour, by revealing the try-again text; the other overrides
        // just call super.
        scanAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tryAgainText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (transferClient != null) {
            transferClient.stopReceive();
            transferClient.stop();
        }
        // Empties the list shared with SendingFilesAdapter, so the next receiving session starts
        // with no rows.
        SelectionManager.getTransferFiles().clear();
        WifiUtil.getInstance(this).stopListening();
        super.onDestroy();
    }

    /**
     * Stopping both the receive and the manager before replacing them keeps two managers from
     * running at once when Wi-Fi messages or try-again call this repeatedly.
     */
    private void startTransfer() {
        if (transferClient != null) {
            transferClient.stopReceive();
            transferClient.stop();
        }
        transferClient = new TransferManager(getApplicationContext());
        PeerInfo localPeer = new PeerInfo();
        localPeer.alias = deviceAlias;
        // If getLocalIpAddress throws, ipAddr stays null. TextUtils.isEmpty treats null and ""
        // alike, so both cases fall back to WifiUtils.getIpAddress.
        String ipAddr = null;
        try {
            ipAddr = TransferServer.getLocalIpAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        localPeer.ip = TextUtils.isEmpty(ipAddr) ? WifiUtils.getIpAddress(getApplicationContext()) : ipAddr;
        transferClient.start(localPeer, new PeerListener() {
            @Override
            public void onPeerLeft(final PeerInfo serverInfo) {
                // Reacts only to senders whose alias is currently shown. That alias is removed,
                // the cloud is redrawn, and an abort dialog shows an interstitial when dismissed.
                if (serverInfo != null) {
                    if (randomText.getKeyWords().contains(serverInfo.alias)) {
                        randomText.removeKeyWord(serverInfo.alias);
                        randomText.show();
                        new MaterialDialog.Builder(ReceiverActivity.this)
                                .title(getString(R.string.transfer_abort_desc))
                                .content(getString(R.string.transfer_abort_desc_by_user))
                                .positiveText(getString(R.string.btn_ok))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                        showInterstitialAd();
                                    }
                                }).show();
                    }
                }
            }

            @Override
            public void onPeerFound(PeerInfo serverInfo) {

            }
        });
        transferClient.setReceiveListener(new ReceiveListener() {
            @Override
            public boolean onFilesOffered(PeerInfo serverInfo, MediaItem[] files) {
                boolean isAllow = false;
                if (serverInfo != null) {
                    scanLayout.setVisibility(View.VISIBLE);
                    receiveLayout.setVisibility(View.GONE);
                    randomText.addKeyWord(serverInfo.alias);
                    randomText.show();
                    Toast.makeText(ReceiverActivity.this, getString(R.string.click_to_send), Toast.LENGTH_SHORT).show();
                    if (files != null) {
                        for (MediaItem file : files) {
                            // contains uses MediaItem's equals, so an item already in the shared
                            // list is not added a second time.
                            if (!SelectionManager.getTransferFiles().contains(file)) {
                                SelectionManager.getTransferFiles().add(file);
                            }
                        }
                        // A new adapter is set for each offer. It reads the shared list, so rows
                        // from earlier offers stay listed until onDestroy clears it.
                        fileAdapter = new SendingFilesAdapter(ReceiverActivity.this, ReceiverActivity.this);
                        fileList.setAdapter(fileAdapter);
                    }
                }
                // Always false here; receiving starts only from the alias tap, which calls
                // startReceive.
                return isAllow;
            }

            @Override
            public void onFileProgress(MediaItem info) {
                // Finds the first entry equal to info and copies its percent into that entry.
                // Updates for items not in the shared list are ignored.
                int indexItem = -1;
                if (SelectionManager.getTransferFiles().contains(info)) {
                    indexItem = SelectionManager.getTransferFiles().indexOf(info);
                }
                if (indexItem != -1) {
                    SelectionManager.getTransferFiles().get(indexItem).percent = info.percent;
                    fileAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onAllReceived() {
                // Replaces the status animation with the done check. A repeat count of 1 plays it
                // twice before onAnimationEnd hides it.
                statusAnimation.clearAnimation();
                statusAnimation.setAnimation(R.raw.checked_done_);
                statusAnimation.setRepeatCount(1);
                statusAnimation.playAnimation();
                statusAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        statusAnimation.setVisibility(View.GONE);
                        // Records that a transfer finished, under GOOD_APP, before the
                        // interstitial.
                        AppUtils.putBoolean(ReceiverActivity.this, "GOOD_APP", true);
                        showInterstitialAd();
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                // The error code and message are not shown; every error gives the same
                // interrupted-transfer dialog.
                new MaterialDialog.Builder(ReceiverActivity.this).content(getString(R.string.sender_transfer_interrupt)).positiveText(getString(R.string.btn_ok)).show();
            }

            @Override
            public void onFilesSent(PeerInfo serverInfo, MediaItem[] files) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Before any alias has been tapped, back leaves at once; after that it goes through
        // showAbortDialog.
        if (transferStarted) {
            showAbortDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showEnableHotspotDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.enable_ap_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.enable_ap_set),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                ComponentName cn = new ComponentName(
                                        "com.android.settings",
                                        "com.android.settings.TetherSettings");
                                intent.setComponent(cn);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ReceiverActivity.this.startActivity(intent);
                            }
                        })
                .setNegativeButton(getString(R.string.enable_ap_quit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                ReceiverActivity.this.onBackPressed();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The positive button carries the cancel label and only dismisses. The negative button
     * finishes, and onDestroy then stops the transfer.
     */
    void showAbortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.abort_connected_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(getString(R.string.abort_connected),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass sees every item first, and the result is always true, even for items not
        // handled here.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Row taps from SendingFilesAdapter arrive with the item's path wrapped in a File.
     */
    @Override
    public void onFileClick(File file) {
        openFile(file);
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onFilesDeleted(ArrayList<String> deletedFiles) {

    }
}
