/*
 * Gives every screen a shared set of ad and file-action helpers. It loads a medium-rectangle
 * banner into the lnAds layout and keeps one interstitial ad that requests a new ad each time it
 * is closed. It turns the file action buttons into a compress or delete dialog, a share chooser,
 * or a clipboard cut or copy followed by the paste screen. While the activity is resumed it
 * listens for the delete broadcast and passes the deleted paths to the subclass's onFilesDeleted.
 * onCreate initializes the ads SDK, so ads are loaded after super.onCreate, and showInterstitialAd
 * can only succeed after loadInterstitialAd.
 */
package com.pelmetor.sharetransferfile.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.pelmetor.filemanager.R;
import com.pelmetor.filemanager.android.FileManagerApplication;
import com.pelmetor.filemanager.android.dialogs.CompressDialogFragment;
import com.pelmetor.filemanager.android.dialogs.DeleteDialogFragment;
import com.pelmetor.filemanager.android.util.FileUriProvider;
import com.pelmetor.filemanager.mvvm.model.FileItem;
import com.pelmetor.sharetransferfile.filemanager.PasteActivity;
import com.pelmetor.sharetransferfile.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Simple name of the runtime subclass, used as the log tag. For MainActivity it is
     * "MainActivity".
     */
    public String className = getClass().getSimpleName();
    /**
     * Stays null until loadInterstitialAd runs, and showInterstitialAd returns false while it is
     * null.
     */
    InterstitialAd interstitialAd;
    private NativeAd nativeAd;
    private LinearLayout adContainer;
    private CardView cardView;

    public void openFile(File file) {
        FileUtils.open(this, file);
    }

    /**
     * Call this only after setContentView with a layout that has R.id.lnAds, or findViewById
     * returns null and addView fails. Each call creates and appends another AdView, so two calls
     * show two banners.
     */
    public void loadBannerAd(String idAd) {
        AdView av = new AdView(this);
        av.setAdSize(AdSize.MEDIUM_RECTANGLE);
        av.setAdUnitId(idAd);
        av.loadAd(new AdRequest.Builder()
                .addTestDevice("D0806320F5F3F7670D0EBF8FEE76E4CF")
                .addTestDevice("D0806320F5F3F7670D0EBF8FEE76E4CF").build());
        LinearLayout lnAds = findViewById(R.id.lnAds);
        lnAds.addView(av);
    }

    /**
     * Replaces any earlier interstitial. The close callback requests the next ad, so one is
     * preloaded after every show, while a failed load is only logged and not retried.
     */
    public void loadInterstitialAd(String adUnitId) {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestInterstitialAd();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(className, "onAdLoaded: ");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.d(className, "onAdFailedToLoad: ");
            }
        });
        requestInterstitialAd();
    }

    /**
     * Needs interstitialAd to be set, so it is reached only from loadInterstitialAd and from that
     * ad's listener.
     */
    private void requestInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("121771EF0F8A9F4F4B28511EB6AECE8B")
                .addTestDevice("D0806320F5F3F7670D0EBF8FEE76E4CF").build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Returns true only when a loaded ad was shown, so a caller can use false to carry on at once
     * instead of waiting for the ad to close.
     */
    public boolean showInterstitialAd() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(this, getString(R.string.admob_app_id));
    }

    /**
     * Handles the action buttons by view id and returns true when the id was handled. Any other id
     * returns false so the caller can deal with it.
     */
    public boolean onItemActionClick(ArrayList<FileItem> fileItems, View view) {
        switch (view.getId()) {
            case R.id.btnCompress:
                DialogFragment compressDialog = new CompressDialogFragment();
                Bundle compressData = new Bundle();
                // The selection is copied into a Parcelable list under this key and passed as the
                // dialog's arguments. The delete case passes it the same way.
                compressData.putParcelableArrayList("org.openintents.extra.DIALOG_FILE", new ArrayList<Parcelable>(fileItems));
                compressDialog.setArguments(compressData);
                compressDialog.show(getSupportFragmentManager(), CompressDialogFragment.class.getName());
                return true;
            case R.id.btnShare:
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                ArrayList<Uri> files = new ArrayList<>();
                intent.setType("*/*");

                // Directories are skipped, so a selection of two files and one folder shares two
                // URIs. A selection of folders only shares an empty list.
                for (FileItem fileItem : fileItems) {
                    File file = fileItem.getFile();
                    if (!file.isDirectory()) {
                        Uri uri = FileUriProvider.getUri(fileItem);
                        files.add(uri);
                    }
                }

                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                // createChooser throws ActivityNotFoundException when nothing can take the intent,
                // and this shows a short toast instead of crashing.
                try {
                    startActivity(Intent.createChooser(intent, getString(R.string.send_chooser_title)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, R.string.send_not_available, Toast.LENGTH_SHORT).show();
                }

                return true;
            case R.id.btnDelete:
                DialogFragment deleteDialog = new DeleteDialogFragment();
                Bundle deleteData = new Bundle();
                deleteData.putParcelableArrayList("org.openintents.extra.DIALOG_FILE", new ArrayList<Parcelable>(fileItems));
                deleteDialog.setArguments(deleteData);
                deleteDialog.show(getSupportFragmentManager(), DeleteDialogFragment.class.getName());
                return true;
            // Cut and copy both store the selection in the application-wide clipboard before
            // opening PasteActivity. They differ only in the clipboard call.
            case R.id.btnCut:
                ((FileManagerApplication) getApplication()).getClipboard().cut(fileItems);
                startActivity(new Intent(this, PasteActivity.class));
                return true;
            case R.id.btnCopy:
                ((FileManagerApplication) getApplication()).getClipboard().copy(fileItems);
                startActivity(new Intent(this, PasteActivity.class));
                return true;
            default:
                return false;
        }
    }

    /**
     * Reacts to the delete broadcast. It calls onFilesDeleted only for a non-empty "data" list, so
     * a missing or empty list is ignored.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(className, "onReceive: " + intent.getAction());

            if (intent.getAction().equals("com.pelmetor.sharetransferfile.DeleteBroadcastReceiver")) {

                ArrayList<String> filesDeleted = intent.getStringArrayListExtra("data");

                if (filesDeleted != null && filesDeleted.size() > 0) {
                    onFilesDeleted(filesDeleted);

                    for (String filePath : filesDeleted) {
                        Log.d(className, "onReceive: " + filePath);
                    }
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume. Both must stay paired, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(deleteReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("com.pelmetor.sharetransferfile.DeleteBroadcastReceiver");
        registerReceiver(deleteReceiver, intentFilter);
    }

    /**
     * Receives the absolute paths from the delete broadcast. It is called on the main thread while
     * the activity is resumed.
     */
    public abstract void onFilesDeleted(ArrayList<String> files);
}
