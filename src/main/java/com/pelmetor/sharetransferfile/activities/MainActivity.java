/*
 * Shows the home screen with a banner ad, a preloaded interstitial, and buttons for send, receive,
 * received files, back and language. The first three buttons go through StoragePermissions check
 * methods, which open the target screen once write-storage permission is granted.
 * onRequestPermissionsResult forwards each result back to StoragePermissions. The language picker
 * stores the chosen code through LocaleHelper and recreates the activity. On resume a rate dialog
 * is shown when GOOD_APP is set and RATE_US is not.
 */
package com.pelmetor.sharetransferfile.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.activities.receive.ReceiverActivity;
import com.pelmetor.sharetransferfile.activities.received_files.ReceivedActivity;
import com.pelmetor.sharetransferfile.activities.send.SendActivity;
import com.pelmetor.sharetransferfile.util.AppUtils;
import com.pelmetor.sharetransferfile.util.LocaleHelper;
import com.pelmetor.sharetransferfile.views.RateDialogFragment;

import java.util.ArrayList;
import java.util.Locale;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MainActivity extends BaseActivity {
    String name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_main);

        // Runs after setContentView because loadBannerAd looks up lnAds in this layout.
        loadBannerAd(getString(R.string.admob_banner));
        findViewById(R.id.ibtSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoragePermissions.openSendScreenWithPermissionCheck(MainActivity.this);
            }
        });

        findViewById(R.id.ibtReceive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoragePermissions.openReceiveScreenWithPermissionCheck(MainActivity.this);
            }
        });

        findViewById(R.id.ibtReceivedFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoragePermissions.openReceivedFilesScreenWithPermissionCheck(MainActivity.this);
            }
        });

        findViewById(R.id.ibtBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.ibtLanguage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeLanguage();
            }
        });

        loadInterstitialAd(getString(R.string.admob_full));
        // Clearing the flag at creation means a value left from an earlier session never shows the
        // rate dialog on the first onResume. onCreate always runs before it.
        AppUtils.putBoolean(this,"GOOD_APP",false);
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void openReceivedFilesScreen() {
        Intent intent = new Intent(this, ReceivedActivity.class);
        startActivity(intent);
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void openReceiveScreen() {
        Intent intent = new Intent(this, ReceiverActivity.class);

        startActivity(intent);
    }


    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void openSendScreen() {
        Intent intent = new Intent(this, SendActivity.class);
        startActivity(intent);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // GOOD_APP is set by a completed receive and cleared here, so each receive prompts once
        // until the user rates.
        if (AppUtils.getBoolean(this, "GOOD_APP", false) && !AppUtils.getBoolean(this, "RATE_US", false)) {
            AppUtils.putBoolean(this, "GOOD_APP", false);
            new RateDialogFragment().show(getSupportFragmentManager(), RateDialogFragment.class.getName());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @SuppressLint("NeedOnRequestPermissionsResult")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets StoragePermissions run the pending open method when the user grants the
        // permission.
        StoragePermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onFilesDeleted(ArrayList<String> files) {

    }

    /**
     * Builds one label per language code in R.array.items_language_key, each written in its own
     * language, so the code "fr" shows as "français". The stored language is pre-selected, and the
     * first entry is selected when it is not in the list.
     */
    private void changeLanguage(){
        getAssets().getLocales();
        String language = LocaleHelper.getStoredLanguage(this);
        CharSequence[] items = getResources().getTextArray(R.array.items_language_key);
        CharSequence[] labels = new CharSequence[items.length];
        int selected = 0;
        for(int n = 0;n < items.length;n++){
            CharSequence value = items[n];
            if(language.equals(value.toString())){
                selected = n;
            }
            Locale lc = new Locale(value.toString());
                labels[n] = lc.getDisplayLanguage(lc);

        }
        Log.d(className, "changeLanguages: "+language);
        new MaterialDialog.Builder(this)
                .title(R.string.select_lang)

                .items(labels)
                .itemsCallbackSingleChoice(selected, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Maps the chosen index back to its language code. recreate then rebuilds
                        // the activity so the new locale takes effect.
                        CharSequence[] items = getResources().getTextArray(R.array.items_language_key);
                        String item = items[which].toString();
                        LocaleHelper.setLocale(MainActivity.this, item);
                        recreate();
                        return false;
                    }
                })
                .positiveText(R.string.btn_ok)

                .show();
    }


}
