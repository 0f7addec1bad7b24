/*
 * Shows the settings screen: it sets the activity layout and puts a SettingsFragment into its
 * container, but only on a first start. After recreation the fragment manager restores the
 * fragment, and adding another would stack a second copy.
 */
package com.pelmetor.filemanager.android.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelmetor.filemanager.R;
import com.pelmetor.filemanager.android.fragment.SettingsFragment;

/**
 * Hosts the settings screen.
 */
public class PreferenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new SettingsFragment())
                    .commit();
        }
    }
}
