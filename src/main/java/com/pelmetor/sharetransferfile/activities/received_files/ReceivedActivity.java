/*
 * Hub screen for received content: a back button plus five buttons, each opening the list screen
 * for one category (apps, files, images, music or videos). Every category screen is started for a
 * result with request code 0, and whenever one of them returns, onActivityResult shows the
 * interstitial ad whose loading began in onCreate.
 */
package com.pelmetor.sharetransferfile.activities.received_files;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.activities.BaseActivity;
import com.pelmetor.sharetransferfile.activities.received_files.apps.ReceivedAppsActivity;
import com.pelmetor.sharetransferfile.activities.received_files.files.ReceivedFilesActivity;
import com.pelmetor.sharetransferfile.activities.received_files.images.ReceivedImagesActivity;
import com.pelmetor.sharetransferfile.activities.received_files.musics.ReceivedMusicsActivity;
import com.pelmetor.sharetransferfile.activities.received_files.videos.ReceivedVideosActivity;

import java.util.ArrayList;

public class ReceivedActivity extends BaseActivity {

    /**
     * Required by BaseActivity; does nothing here, as this screen keeps no file list of its own.
     */
    @Override
    public void onFilesDeleted(ArrayList<String> path) {

    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_received);

        findViewById(R.id.ibtBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Each category button follows the same pattern; starting for a result, rather than
        // plainly, is what makes onActivityResult run when the user comes back.
        findViewById(R.id.btnApps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(ReceivedActivity.this, ReceivedAppsActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        findViewById(R.id.btnFiles).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(ReceivedActivity.this, ReceivedFilesActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        findViewById(R.id.btnImages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(ReceivedActivity.this, ReceivedImagesActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        findViewById(R.id.btnMusic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(ReceivedActivity.this, ReceivedMusicsActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        findViewById(R.id.btnVideos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(ReceivedActivity.this, ReceivedVideosActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        // The ad unit id comes from a string resource; loading starts here, once per creation,
        // before any of the showInterstitialAd calls made on each return.
        loadInterstitialAd(getString(R.string.admob_full));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for request code 0 from any of the five buttons; the result code and data are not
        // inspected, so an ad show is attempted after every category screen closes, whether or not
        // it reported success.
        super.onActivityResult(requestCode, resultCode, data);
        showInterstitialAd();
    }

}
