/*
 * Shows photos full screen in a pager, opened at the photo whose path arrives in EXTRA_PATH. With
 * EXTRA_IS_ALBUM set it loads only the photos in that photo's folder, otherwise every image. The
 * position field ties the parts together: page changes set it, updatePhotoInfo reads it to show
 * date, name and check state, and the check box listener uses it to select or unselect the current
 * photo in SelectionManager. onImagesLoaded sets the first position or closes the screen when the
 * photo is not found.
 */
package com.pelmetor.sharetransferfile.activities.send.images;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.activities.BaseActivity;
import com.pelmetor.sharetransferfile.activities.send.images.adapters.DetailPagerAdapter;
import com.pelmetor.sharetransferfile.media.ImageQueryHandler;
import com.pelmetor.sharetransferfile.util.DeviceInfo;
import com.pelmetor.sharetransferfile.views.EnhancedCheckBox;

import java.util.ArrayList;

/**
 * Show detail photo
 *
 */

public class ImagesDetailActivity extends BaseActivity implements ImageQueryHandler.ImageCallback {

    public static final String          EXTRA_PATH = "ARG_PATH";
    public static final String          EXTRA_IS_ALBUM = "ARG_IS_ALBUM";
    DetailPagerAdapter                  pagerAdapter;
    ArrayList<MediaItem>                photos;
    private ProgressBar progressBar;

    private String          path = null;
    private boolean         isAlbum = false;
    ViewPager               pager;
    private TextView        dateView;
    private TextView        nameView;
    EnhancedCheckBox        checkBox;
    /**
     * Index in photos of the photo on screen; 0 until the load sets it.
     */
    private int             position;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_images_detail);
        progressBar = findViewById(R.id.progressBar);
        photos = new ArrayList<>();
        // Full path of the photo to open; its folder part defines the album in album mode.
        path = getIntent().getStringExtra(EXTRA_PATH);
        isAlbum = getIntent().getBooleanExtra(EXTRA_IS_ALBUM, false);
        findViewById(R.id.ibtBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        dateView = findViewById(R.id.tvPhotoDate);
        nameView = findViewById(R.id.tvPhotoName);
        checkBox = findViewById(R.id.checkbox);
        pager = findViewById(R.id.pager);
        pagerAdapter = new DetailPagerAdapter(this, photos);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int i) {
                position = i;
                // Keeps the date, name and check box in step with the page the user lands on.
                updatePhotoInfo();
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Acts on whichever photo position points to when the box changes.
                SelectionManager.setSelected(photos.get(position), b);
            }
        });
        loadPhotos();
    }

    // Show date, name and selection state of the current photo
    private void updatePhotoInfo() {
        MediaItem item = photos.get(position);
        dateView.setText(DeviceInfo.formatDate(item.getDate()));
        nameView.setText(DeviceInfo.getFileName(item.getPath()));
        // The check state comes from SelectionManager, so a photo checked in a grid also shows
        // checked here.
        checkBox.setCheckedProgrammatically(SelectionManager.getSelectedItems().contains(item));
    }

    private void loadPhotos() {
        ImageQueryHandler handler = new ImageQueryHandler(getContentResolver(), this);
        if(isAlbum){
            // The album folder is the opened path up to its last slash: "/sdcard/DCIM/a.jpg"
            // queries "/sdcard/DCIM".
            handler.queryByPath(path.substring(0, path.lastIndexOf("/")));
        } else {
            handler.queryAll();
        }
    }

    @Override
    public void onImagesLoaded(ArrayList<MediaItem> pictures) {
        photos.clear();
        if(isAlbum) {
            // get child photos from album
            String albumPath = path.substring(0, path.lastIndexOf("/"));
            for (MediaItem item : pictures) {
                // This local path shadows the field only inside the loop; after it, path is again
                // the opened photo's.
                String path = item.getPath();
                int lastSpash = path.lastIndexOf("/");
                if (lastSpash < 1) {
                    continue;
                }
                String folderPath = path.substring(0, path.lastIndexOf("/"));
                // Exact folder match, so photos in subfolders of the album are left out.
                if (albumPath.equals(folderPath)) {
                    photos.add(item);
                }
            }
        } else {
            // display in all photos
            photos.addAll(pictures);
        }
        // The pager must learn of the new list before setCurrentItem can move to an index in it.
        pagerAdapter.notifyDataSetChanged();
        MediaItem defaultItem = new MediaItem();
        defaultItem.setPath(path);

        // The lookup item carries only the path, so finding the opened photo depends on how
        // MediaItem compares items. A photo that is no longer among them closes the screen.
        position = photos.indexOf(defaultItem);
        if (position < 0) {
            finish();
            return;
        }
        pager.setCurrentItem(position);
        // Called directly because setCurrentItem fires onPageSelected only when the page changes;
        // for the first photo, at index 0, it would not.
        updatePhotoInfo();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFilesDeleted(ArrayList<String> deletedPaths) {

    }

}
