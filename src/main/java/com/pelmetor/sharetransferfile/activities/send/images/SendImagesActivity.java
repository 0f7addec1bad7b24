/*
 * Hosts image picking as two tabs, all photos first and albums second. Each tab fragment registers
 * its fragment tag here so the other can find and refresh it after a check change, and reports
 * changes through onDataChanged, which recounts the selected files. setupFragments must run before
 * setupTabIcons, since the tabs exist only once the pager has an adapter.
 */
package com.pelmetor.sharetransferfile.activities.send.images;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.activities.send.BaseSendActivity;
import com.pelmetor.sharetransferfile.activities.send.images.adapters.ImagesPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SendImagesActivity extends BaseSendActivity implements FragmentToActivity {
    private TabLayout               tabLayout;
    private ViewPager               viewPager;
    private ImagesPagerAdapter      pagerAdapter;
    /**
     * Tag of the all-photos tab, set by that fragment in onViewCreated; null until then.
     */
    private String                  photoFragmentTag;
    /**
     * Tag of the album tab, set the same way by AlbumListFragment.
     */
    private String                  folderFragmentTag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupFragments();
        setupTabIcons();
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_send_images);
    }

    @Override
    public void onDataChanged() {
        // Runs after each check change in either tab, so the total stays current.
        updateTotalFiles();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Setup images for tab icons
    private void setupTabIcons() {
        // Indexes 0 and 1 match the order of the fragments added in setupFragments.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_photo);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_photo_library);
    }

    // Add fragments to tab
    private void setupFragments(){
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(AllPhotosFragment.newInstance());
        fragments.add(AlbumListFragment.newInstance());
        pagerAdapter = new ImagesPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    public String getPhotoFragmentTag() { return photoFragmentTag; }

    public void setPhotoFragmentTag(String photoFragmentTag) { this.photoFragmentTag = photoFragmentTag; }

    public String getFolderFragmentTag() { return folderFragmentTag; }

    public void setFolderFragmentTag(String folderFragmentTag) { this.folderFragmentTag = folderFragmentTag; }

    @Override
    public void onFilesDeleted(ArrayList<String> deletedFiles) {
    }

}
