/*
 * Lets the user build a selection through the picker screens and send it to a device found on the
 * local network. Each pick button starts a picker activity; the shared selection lives in
 * SelectionManager, and onResume refreshes the count shown here. The first Send with sendable
 * files starts one TransferManager, which announces this device and fills the receiver list as
 * peers appear and leave. Tapping a receiver copies the sendable selection into sendingFiles and
 * hands it to the manager, whose callbacks redraw progress and report the result. A broadcast
 * receiver keeps the Wi-Fi label current from onCreate to onDestroy, where the manager is also
 * stopped.
 */
package com.pelmetor.sharetransferfile.activities.send;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.guo.duoduo.transfer.listener.PeerListener;
import com.guo.duoduo.transfer.listener.ReceiveListener;
import com.guo.duoduo.transfer.manager.TransferManager;
import com.guo.duoduo.transfer.model.MediaItem;
import com.guo.duoduo.transfer.model.PeerInfo;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.activities.send.apps.SendAppsActivity;
import com.pelmetor.sharetransferfile.activities.send.downloads.SendDownloadActivity;
import com.pelmetor.sharetransferfile.activities.send.files.SendFileActivity;
import com.pelmetor.sharetransferfile.activities.send.images.SendImagesActivity;
import com.pelmetor.sharetransferfile.activities.send.musics.SendMusicsActivity;
import com.pelmetor.sharetransferfile.activities.send.search.SearchFilesActivity;
import com.pelmetor.sharetransferfile.activities.send.videos.SendVideosActivity;
import com.pelmetor.sharetransferfile.activities.send.zips.SendZipsActivity;
import com.pelmetor.sharetransferfile.network.WifiUtils;
import com.pelmetor.sharetransferfile.util.AppUtils;
import com.pelmetor.sharetransferfile.util.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The send screen of the share hub: opens the pickers and shows the selection count; Send looks for
 * receivers on the network, and a tap on one sends it the selected files with per-file progress.
 */
public class SendActivity extends BaseSendActivity implements SendingFilesAdapter.OnFileClickListener {

    /**
     * Null until the first Send that finds sendable files, then kept until onDestroy; being
     * non-null is what stops a second manager from starting.
     */
    private TransferManager transferManager;
    /**
     * Peers in the order onPeerFound reports them, added together with their alias in
     * receiverAdapter, so a row position in the list picks the matching peer here.
     */
    private final List<PeerInfo> receivers = new ArrayList<>();
    private ArrayAdapter<String> receiverAdapter;
    /**
     * The copies being sent to the last receiver tapped, and the data behind sendingAdapter; it is
     * refilled in place, so the adapter keeps the same list.
     */
    private final List<MediaItem> sendingFiles = new ArrayList<>();
    private SendingFilesAdapter sendingAdapter;
    private TextView wifiNameText;
    private TextView receiversHint;

    /**
     * Runs on every Wi-Fi network state broadcast, registered in onCreate and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showWifiName();
        }
    };

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_send);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiNameText = findViewById(R.id.tvWifiName);
        receiversHint = findViewById(R.id.tvReceiversHint);

        // Each Intent is built once here and reused for every tap on its button.
        openOnClick(R.id.btnPickApps, new Intent(this, SendAppsActivity.class));
        openOnClick(R.id.btnPickImages, new Intent(this, SendImagesActivity.class));
        openOnClick(R.id.btnPickVideos, new Intent(this, SendVideosActivity.class));
        openOnClick(R.id.btnPickMusic, new Intent(this, SendMusicsActivity.class));
        openOnClick(R.id.btnPickFiles, new Intent(this, SendFileActivity.class));
        // One picker serves four categories, told apart only by its "type" extra.
        openOnClick(R.id.btnPickDocuments, new Intent(this, SendZipsActivity.class).putExtra("type", "docs"));
        openOnClick(R.id.btnPickApks, new Intent(this, SendZipsActivity.class).putExtra("type", "apks"));
        openOnClick(R.id.btnPickArchives, new Intent(this, SendZipsActivity.class).putExtra("type", "archives"));
        openOnClick(R.id.btnPickBigFiles, new Intent(this, SendZipsActivity.class).putExtra("type", "bigfiles"));
        openOnClick(R.id.btnPickDownloads, new Intent(this, SendDownloadActivity.class));
        openOnClick(R.id.btnPickSearch, new Intent(this, SearchFilesActivity.class));

        findViewById(R.id.ibtBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        wifiNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findReceivers();
            }
        });

        // Starts empty; onPeerFound appends each peer's alias.
        receiverAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView receiverList = findViewById(R.id.lvReceivers);
        receiverList.setAdapter(receiverAdapter);
        receiverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes receivers because each peer was added to both lists in the
                // same callback.
                sendTo(receivers.get(position));
            }
        });
        // The activity is also the click listener, since it implements
        // SendingFilesAdapter.OnFileClickListener; row taps reach onFileClicked.
        sendingAdapter = new SendingFilesAdapter(sendingFiles, this, this);
        ((ListView) findViewById(R.id.lvSending)).setAdapter(sendingAdapter);

        // Registered after wifiNameText is looked up, since the broadcast writes to it; the direct
        // call then fills the label without waiting for a broadcast.
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        showWifiName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pickers change the shared selection.
        updateTotalFiles();
    }

    @Override
    protected void onDestroy() {
        // Only a manager started by Send needs stopping.
        if (transferManager != null) {
            transferManager.stop();
        }
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wifiReceiver);
        super.onDestroy();
    }

    /**
     * The intent is captured by the listener, so every click starts that same Intent.
     */
    private void openOnClick(int buttonId, final Intent intent) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }

    /**
     * Blue SSID while Wi-Fi is connected, red hint text otherwise.
     */
    private void showWifiName() {
        if (WifiUtils.isWifiConnected(this)) {
            wifiNameText.setTextColor(Color.BLUE);
            wifiNameText.setText(WifiUtils.getWifiName(this));
        } else {
            wifiNameText.setTextColor(Color.RED);
            wifiNameText.setText(getString(R.string.no_wifi_hint));
        }
    }

    /**
     * The selected files that can be sent: existing, non-empty regular files.
     */
    private List<MediaItem> getSendableFiles() {
        // A selection entry survives only if its path is a regular file with at least one byte: a
        // selected album folder fails isFile and an empty file fails the length test, so both are
        // dropped.
        List<MediaItem> files = new ArrayList<>();
        for (MediaItem item : SelectionManager.getSelectedItems()) {
            File file = new File(item.path);
            if (file.isFile() && file.length() > 0) {
                files.add(item);
            }
        }
        return files;
    }

    private void findReceivers() {
        // Checked before any network work, so an empty or unsendable selection never starts the
        // manager.
        if (getSendableFiles().isEmpty()) {
            Toast.makeText(this, getString(R.string.no_file), Toast.LENGTH_SHORT).show();
            return;
        }
        // Once a manager runs, further Send taps do nothing; the receiver list keeps updating from
        // the running manager.
        if (transferManager != null) {
            return;
        }
        transferManager = new TransferManager(getApplicationContext());
        PeerInfo self = new PeerInfo();
        // The saved "ALIAS" preference, or the device name when none is saved; concatenating with
        // "" always yields a String, with a null lookup becoming the text "null".
        self.alias = "" + AppUtils.getString(this, "ALIAS", DeviceInfo.getDeviceName());
        self.ip = WifiUtils.getIpAddress(getApplicationContext());
        // Nobody has to find a sender, so it serves on a free port and never clashes with a
        // receiver on the same device.
        self.port = 0;
        // Peers arrive and leave through this listener; each found peer becomes a row in the
        // receiver list.
        transferManager.start(self, new PeerListener() {
            @Override
            public void onPeerFound(PeerInfo peer) {
                receivers.add(peer);
                receiverAdapter.add(peer.alias);
            }

            @Override
            public void onPeerLeft(PeerInfo peer) {
                for (int i = 0; i < receivers.size(); i++) {
                    // Peers are matched by ip and port, not by object identity, and only the first
                    // match is removed.
                    if (receivers.get(i).ip.equals(peer.ip) && receivers.get(i).port == peer.port) {
                        receiverAdapter.remove(receiverAdapter.getItem(i));
                        receivers.remove(i);
                        return;
                    }
                }
            }
        });
        transferManager.setReceiveListener(new ReceiveListener() {
            @Override
            public boolean onFilesOffered(PeerInfo sender, MediaItem[] files) {
                // Answers false to every offer of files from another device.
                return false;
            }

            @Override
            public void onFileProgress(MediaItem item) {
                // Redraws the whole sending list on each progress report.
                sendingAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAllReceived() {
            }

            @Override
            public void onError(int code, String msg) {
                // The failure toast carries the manager's message text.
                Toast.makeText(SendActivity.this, getString(R.string.transfer_send_failed, msg), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFilesSent(PeerInfo receiver, MediaItem[] files) {
                // The success toast names the receiver by alias.
                Toast.makeText(SendActivity.this, getString(R.string.transfer_files_sent, receiver.alias), Toast.LENGTH_LONG).show();
            }
        });
        // Shown only once the manager has started and the list can fill.
        receiversHint.setVisibility(View.VISIBLE);
    }

    private void sendTo(PeerInfo receiver) {
        // Cleared first so rows from an earlier send to another receiver disappear.
        sendingFiles.clear();
        // Copies, so that each send counts its own progress from 0.
        for (MediaItem item : getSendableFiles()) {
            MediaItem file = new MediaItem(item.path);
            // Falls back to the last path segment when the item has no name, e.g.
            // "/sdcard/DCIM/a.jpg" gives "a.jpg".
            file.name = item.name != null ? item.name : new File(item.path).getName();
            // Size is read from disk at send time, not taken from the selection entry.
            file.size = new File(item.path).length();
            sendingFiles.add(file);
        }
        sendingAdapter.notifyDataSetChanged();
        // The list was already redrawn empty, so a selection that stopped being sendable leaves no
        // stale rows.
        if (sendingFiles.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_file), Toast.LENGTH_SHORT).show();
            return;
        }
        // transferManager is non-null here, since receivers only come from its PeerListener.
        transferManager.sendFiles(receiver, sendingFiles.toArray(new MediaItem[0]));
    }

    @Override
    public void onFileClicked(File file) {
        // Tapping a row in the sending list opens that file through the inherited openFile.
        openFile(file);
    }
}
