/*
 * Lists two other apps, and each tap opens that package's store page. openMarket first tries a
 * market: link. When no app handles it, it opens the web store page for the same package.
 */
package com.pelmetor.sharetransferfile.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelmetor.filemanager.R;

public class MoreAppActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);

        findViewById(R.id.item_applock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMarket("com.pelmetor.security.applock");
            }
        });
        findViewById(R.id.item_grface).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMarket("com.facial.beauty.analysis");
            }
        });

        findViewById(R.id.ibtBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NO_HISTORY keeps the store page off the history stack. NEW_DOCUMENT together
     * with MULTIPLE_TASK opens it in a separate task from this app.
     */
    private void openMarket(String packageName) {
        Uri uri = Uri.parse("market://details?id="+packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="+packageName)));
        }

    }
}
