/*
 * Hosts the main screen: a drawer, a top bar, and a container that switches between the
 * recent-files HomeFragment and a storage FileFragment. onCreate adds a banner ad, asks
 * PermissionHelper for storage access and wires the buttons. PermissionHelper calls showHomeScreen
 * once permission is held, either at once or from onRequestPermissionsResult. contentFragment is
 * non-null only while the storage view is shown, and onBackPressed uses that to decide whether the
 * file browser gets the back press first. When the intent's data points at a file,
 * resolveStartFile opens it and finishes the activity instead of browsing.
 */
package com.pelmetor.filemanager.main;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.pelmetor.filemanager.R;
import com.pelmetor.filemanager.android.activity.PreferenceActivity;
import com.pelmetor.filemanager.android.fragment.FileFragment;
import com.pelmetor.filemanager.android.util.FileUriProvider;
import com.pelmetor.filemanager.mvvm.model.FileItem;
import com.pelmetor.sharetransferfile.activities.BaseActivity;
import com.pelmetor.sharetransferfile.activities.MainActivity;
import com.pelmetor.sharetransferfile.activities.MoreAppActivity;
import com.pelmetor.sharetransferfile.activities.ftp.ConnectPCActivity;
import com.pelmetor.sharetransferfile.activities.send.search.SearchFilesActivity;

import java.io.File;
import java.util.ArrayList;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class Main2Activity extends BaseActivity implements HomeFragment.OnHomeInteractionListener{

    private static final String TAG = "Main2Activity";
    static final String CONTENT_FRAGMENT_1 = "content_fragment1";
    static final String CONTENT_FRAGMENT_2 = "content_fragment2";
    /**
     * Non-null only while the storage tab is shown; onBackPressed relies on this.
     */
    private FileFragment contentFragment;
    private HomeFragment homeFragment;
    private DrawerLayout drawerLayout;
    private CharSequence title;
    /**
     * Tab buttons whose enabled, clickable and image states mark the active tab. The active one is
     * disabled so it cannot be pressed again.
     */
    private ImageView recentButton, storageButton;
    /**
     * Banner created in code in onCreate and destroyed in onDestroy.
     */
    private AdView adView;

    @Override
    protected void onDestroy() {
        if(adView != null)
            adView.destroy();
        super.onDestroy();
    }
    /**
     * Runs once storage permission is held. It clears contentFragment so back presses go straight
     * to the activity, then replaces whatever is in the container with a fresh HomeFragment.
     */
    @NeedsPermission("android.permission.WRITE_EXTERNAL_STORAGE")
    public void showHomeScreen() {
        contentFragment = null;
        homeFragment = HomeFragment.newInstance("", "");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, homeFragment)
                .commit();
    }

    @Override
    @SuppressLint("NeedOnRequestPermissionsResult")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // NOTE: delegate the permission handling to PermissionHelper
        PermissionHelper.onStoragePermissionResult(this, requestCode, grantResults);
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main2);
        // Registers the devices that should receive test ads, before the banner is built and
        // loaded.
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_1");
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_2");
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

// Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);

// Add the ad view to your activity layout
        adContainer.addView(adView);

// Request an ad
        adView.loadAd();
        // Set up the drawer.
        drawerLayout = findViewById(R.id.drawer_layout);

        // May call showHomeScreen synchronously when permission is already held, so the layout
        // must already be set. Without permission the container stays empty until
        // onRequestPermissionsResult.
        PermissionHelper.requestStoragePermission(this);
        title = getTitle();
        // Resolved once here and captured by the storage button listener; resolving may finish the
        // activity when the intent points at a file.
        final File startFile = resolveStartFile();

        recentButton = findViewById(R.id.ibtRecent);
        storageButton = findViewById(R.id.ibtStorage);
        // Recent is the tab shown first. An ImageView ignores android:enabled in a layout.
        recentButton.setEnabled(false);

        // Toggles the left drawer. DrawerLayout throws IllegalArgumentException when no drawer has
        // that gravity, and that exception is logged rather than allowed to crash the app.
        findViewById(R.id.ibtMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    try {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // Switches to the recent tab: rebuilds HomeFragment and clears contentFragment. It then
        // flips both buttons so storage becomes pressable and recent shows its selected image and
        // becomes inactive.
        recentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick:11 ");
                contentFragment = null;
                homeFragment = HomeFragment.newInstance("", "");
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, homeFragment)
                        .commit();
                storageButton.setEnabled(true);
                storageButton.setImageResource(R.drawable.ic_folder_open);
                storageButton.setClickable(true);
                recentButton.setClickable(false);
                recentButton.setEnabled(false);
                recentButton.setImageResource(R.drawable.ic_timer_selected);
            }
        });
        // Switches to the storage tab, mirroring the recent tab's button changes, then opens a
        // FileFragment.
        storageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recentButton.setEnabled(true);
                recentButton.setClickable(true);
                recentButton.setImageResource(R.drawable.ic_timer);
                storageButton.setClickable(false);
                storageButton.setEnabled(false);
                storageButton.setImageResource(R.drawable.ic_folder_open_selected);
                Log.d(TAG, "onClick:21 ");
                Log.d(TAG, "onClick:22 ");
                contentFragment = new FileFragment();
                Bundle args = new Bundle();
                // The directory is chosen in this order: the intent's start file when there is
                // one, else the external storage root when it is mounted, else the filesystem
                // root. For example, with no intent data and storage unmounted, DIR_PATH becomes
                // "/".
                if (startFile == null) {
                    args.putString("org.openintents.extra.DIR_PATH",
                            Environment.getExternalStorageState()
                                    .equals(Environment.MEDIA_MOUNTED)
                                    ? Environment.getExternalStorageDirectory()
                                    .getAbsolutePath() : "/");
                } else {
                    args.putString("org.openintents.extra.DIR_PATH", startFile.toString());
                }

                // A new FileFragment is made on each press, so it starts at this directory rather
                // than where browsing last stopped.
                contentFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, contentFragment).commit();
            }
        });

        // Search opens its own activity and leaves the current tab unchanged.
        findViewById(R.id.ibtSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main2Activity.this, SearchFilesActivity.class);
                startActivity(intent);
            }
        });

        NavigationView navigationView = findViewById(R.id.nav_view);

        // Every selection closes the drawer and returns true, including action_clear, which starts
        // nothing.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull final MenuItem menuItem) {

                        if (menuItem.getItemId() != R.id.action_clear) {
                            if (menuItem.getItemId() == R.id.action_settings) {
                                Intent intent = new Intent(Main2Activity.this, PreferenceActivity.class);
                                startActivity(intent);
                            } else if (menuItem.getItemId() == R.id.action_share_transfer_file) {
                                Intent intent = new Intent(Main2Activity.this, MainActivity.class);
                                startActivity(intent);
                            } else if (menuItem.getItemId() == R.id.action_web_share) {
                                Intent intent = new Intent(Main2Activity.this, ConnectPCActivity.class);
                                startActivity(intent);
                            } else if (menuItem.getItemId() == R.id.action_more_apps) {
                                Intent intent = new Intent(Main2Activity.this, MoreAppActivity.class);
                                startActivity(intent);
                            } else if (menuItem.getItemId() == R.id.action_rate) {
                                // Tries the store app's market URI first; if no app handles it,
                                // the catch opens the same listing in a web browser instead.
                                Uri uri = Uri
                                        .parse("market://details?id=com.pelmetor.filemanager");
                                Intent popIntent = new Intent(Intent.ACTION_VIEW, uri);
                                // NO_HISTORY keeps the store out of this task's back stack, and
                                // MULTIPLE_TASK with NEW_DOCUMENT opens it as its own document
                                // task.
                                popIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                try {
                                    startActivity(popIntent);
                                } catch (ActivityNotFoundException ex) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                            "http://play.google.com/store/apps/details?id=com.pelmetor.filemanager")));
                                }
                            }
                        }

                        drawerLayout.closeDrawer(Gravity.LEFT);
                        return true;
                    }
                });
    }

    /**
     * Returns the directory to start browsing in. It returns null when the intent data yields no
     * File, or when the target is a file that has been handed off to be opened.
     */
    private File resolveStartFile() {
        File f = FileUriProvider.getFileFromUri(getIntent().getData());
        if (f == null) {
            return null;
        }

        // A file target is opened directly and the activity finishes, unless the
        // FROM_OI_FILEMANAGER extra is true. In that case the file is returned as the start
        // location.
        if (f.isFile() && !getIntent().getBooleanExtra("org.openintents.extra.FROM_OI_FILEMANAGER", false)) {
            // We were asked to resolve a file, but we are not oi filemanager. Let's open the file
            // directly
            FileUriProvider.openFileItem(new FileItem(f, this), this);
            finish();
            return null;
        }

        return FileUriProvider.getFileFromUri(getIntent().getData());
    }

    /**
     * Required by HomeFragment's listener contract; interactions are ignored here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    @Override
    public void onBackPressed() {
        // Back presses are handled in order: an open drawer closes first. Next, the storage
        // FileFragment may consume the press. The activity handles it only if the fragment
        // declines, or when the recent tab is shown.
        if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        } else if (contentFragment != null) {
            if (!contentFragment.handleBackPressed()) { // Back press not handled, process it further
                super.onBackPressed();
            }
        } else super.onBackPressed();
    }

    @Override
    public void onFilesDeleted(ArrayList<String> deletedList) {

    }
}
