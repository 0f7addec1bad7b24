/*
 * Builds the same two image tabs as SendImagesActivity, all photos and albums, inside a fragment
 * rather than an activity. onCreateView inflates the layout, links the tab strip to the pager,
 * fills the pager and then sets the tab icons, which works only once the tabs exist.
 */
package com.pelmetor.sharetransferfile.activities.send.images;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.activities.send.BaseFileListActivity;
import com.pelmetor.sharetransferfile.activities.send.images.adapters.ImagesPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SendImagesFragment extends BaseFileListActivity {
    private static final String     TAG = "SendImagesFragment";
    private TabLayout               tabLayout;
    private ViewPager               viewPager;
    private ImagesPagerAdapter      pagerAdapter;

    public static SendImagesFragment newInstance(){
        // The arguments are an empty bundle; nothing here reads them.
        SendImagesFragment fragment = new SendImagesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_send_images, container, false);
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabs);

        // Linked before the adapter is set, so the tab strip builds its tabs when setupTabs gives
        // the pager its adapter.
        tabLayout.setupWithViewPager(viewPager);

        setupTabs();
        // Must follow setupTabs, because before the pager has an adapter there are no tabs to take
        // icons.
        setupTabIcons();
        return view;
    }

    // Setup images for tab icons
    private void setupTabIcons() {
        // getTabAt gives null for a missing tab, so this needs both pages added in setupTabs.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_photo);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_photo_library);
    }

    // Add fragments to tab
    private void setupTabs(){
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(AllPhotosFragment.newInstance());
        fragments.add(AlbumListFragment.newInstance());
        // The pages are nested in this fragment, so they belong to its child manager. The order
        // sets the tab icons: photos first, then albums.
        pagerAdapter = new ImagesPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onFilesDeleted(ArrayList<String> deletedFiles) {
    }
}
