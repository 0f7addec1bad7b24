/*
 * Starts a FileScanner as soon as the screen is created and hands it a callback whose
 * onScanFinished receives the list of ScanResults.
 */
package com.pelmetor.sharetransferfile.activities.send;

import android.os.Bundle;
import android.support.annotation.Nullable;

import media.scan.core.FileScanner;
import media.scan.core.ScanCallback;
import media.scan.core.ScanResult;

import com.pelmetor.sharetransferfile.activities.BaseActivity;

import java.util.ArrayList;

public class TestSendActivity extends BaseActivity {

    FileScanner scanner;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scanner is enabled here, before scanFiles calls scan on it.
        scanner = new FileScanner(this);
        scanner.setEnabled(true);

        scanFiles();
    }

    private void scanFiles()
    {
        // The first argument is passed as false, and a new CallBack is created for each scan.
        scanner.scan(false, new CallBack());
    }

    private void requestInterstitialAd()
    {
    }

    @Override
    public void onFilesDeleted(ArrayList<String> mediaList) {
    }

    class CallBack implements ScanCallback {
        @Override
        public void onScanFinished(ArrayList<ScanResult> results) {
        }
    }
}
