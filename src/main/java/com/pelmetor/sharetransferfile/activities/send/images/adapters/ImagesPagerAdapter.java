/*
 * Feeds a ViewPager a fixed, caller-supplied list of fragments by index, with the list's size as
 * the page count.
 */
package com.pelmetor.sharetransferfile.activities.send.images.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The given fragments as pages, in list order; tabs take icons, not titles.
 */
public class ImagesPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public ImagesPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for a page whose fragment is not yet in the
        // FragmentManager.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
