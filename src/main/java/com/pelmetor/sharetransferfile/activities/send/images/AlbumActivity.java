/*
 * Shows the photos of one folder as a three-column grid, opened with the folder path inside a
 * bundle extra. onCreate reads that path, binds a DateAdapter to the inherited selectedFiles list
 * and starts a media query; onImagesLoaded then refills the list with the photos whose parent
 * folder matches. Despite its name, selectedFiles holds every photo shown here, while the actual
 * selection lives in SelectionManager.
 */
package com.pelmetor.sharetransferfile.activities.send.images;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.activities.send.BaseSendActivity;
import com.pelmetor.sharetransferfile.activities.send.images.adapters.DateAdapter;
import com.pelmetor.sharetransferfile.media.ImageQueryHandler;

import java.util.ArrayList;

public class AlbumActivity extends BaseSendActivity implements DateAdapter.DateItemListener, ImageQueryHandler.ImageCallback {
	/**
	 * Key of the bundle extra; inside it, EXTRA_SUBFOLDER carries the folder path, as
	 * AlbumListFragment.onItemClick fills them.
	 */
	public static final String         EXTRA_BUNDLE = "ARG_BUNDLE";
	public static final String         EXTRA_SUBFOLDER = "ARG_SUB";
	DateAdapter 								adapter;
	String albumPath = null;
    /**
     * Request code for the detail screen; onActivityResult refreshes for any code.
     */
    private final int detailRequestCode = 122;

    @Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get source data
		Bundle data = getIntent().getBundleExtra(EXTRA_BUNDLE);
		albumPath = data.getString(EXTRA_SUBFOLDER);
		adapter = new DateAdapter(this, selectedFiles, this);
		recyclerView.setAdapter(adapter);
		RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Results come back through onImagesLoaded, since this activity is the handler's callback.
		loadPhotos();
	}

	@Override
	public void setContentLayout() {setContentView(R.layout.activity_send_images_album);}

	@Override
	public void onItemClick(View view, int position) {
		Intent intent = new Intent(this, ImagesDetailActivity.class);
		String filePath = selectedFiles.get(position).getPath();
		intent.putExtra(ImagesDetailActivity.EXTRA_PATH, filePath);
        // Album mode makes the detail screen page only through this folder's photos.
        intent.putExtra(ImagesDetailActivity.EXTRA_IS_ALBUM, true);
		startActivityForResult(intent, detailRequestCode);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws the grid so check marks match selections changed on the detail screen.
        adapter.notifyDataSetChanged();
    }

	@Override
	public void onItemChecked(View view, int position, boolean checked) {
		MediaItem item = selectedFiles.get(position);
		SelectionManager.setSelected(item, checked);
		updateTotalFiles();
	}

	// Load the photos of this album
	private void loadPhotos() {
		ImageQueryHandler handler = new ImageQueryHandler(getContentResolver(), this);
		handler.queryByPath(albumPath);
	}

	@Override
	public void onImagesLoaded(ArrayList<MediaItem> pictures) {
		selectedFiles.clear();

		// get child photos
		for (MediaItem item : pictures) {
			String path = item.getPath();
			// Only paths with a slash after index 0 have a usable folder: "a.jpg" gives -1 and
			// "/a.jpg" gives 0, and both are skipped.
			int lastSpash = path.lastIndexOf("/");
			if(lastSpash < 1) {
                continue;
            }
			String folderPath = path.substring(0, path.lastIndexOf("/"));
			// Exact match: with albumPath "/sdcard/DCIM", "/sdcard/DCIM/a.jpg" is kept but
			// "/sdcard/DCIM/Camera/b.jpg" is not.
			if(albumPath.equals(folderPath)) {
				selectedFiles.add(item);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
