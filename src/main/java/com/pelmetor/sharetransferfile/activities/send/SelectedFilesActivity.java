/*
 * Shows the files held in SelectionManager that still exist as non-empty regular files, and lets
 * the user drop them from the selection. onRemove, reached from the adapter's delete button,
 * deselects the item in SelectionManager, updates the totals, removes it from the local list and
 * redraws. Pressing back finishes with RESULT_OK.
 */
package com.pelmetor.sharetransferfile.activities.send;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;

import java.io.File;
import java.util.ArrayList;

public class SelectedFilesActivity extends BaseSendActivity implements SelectedFilesAdapter.OnSelectedFileListener
{
	ArrayList<MediaItem> existingFiles = new ArrayList<>();
	SelectedFilesAdapter adapter;
	RecyclerView selectedRecyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout from setContentLayout has to be in place by this point, after super.onCreate,
		// or this lookup finds nothing.
		selectedRecyclerView= findViewById(R.id.recycler);

		for(int i=0;i<SelectionManager.getSelectedItems().size();i++)
		{
			// Check if file is empty or not
			MediaItem mediaItem= SelectionManager.getSelectedItems().get(i);
			File file=new File(mediaItem.getPath());
			// Missing files, directories and zero-length files are left off the list but stay
			// selected in SelectionManager.
			if(file.exists() && !file.isDirectory() && file.length()>0)
				existingFiles.add(SelectionManager.getSelectedItems().get(i));
		}

		// The activity is passed both as listener and as context, matching the adapter's
		// (listener, files, context) order.
		adapter = new SelectedFilesAdapter(this,existingFiles, this);
		selectedRecyclerView.setAdapter(adapter);
		selectedRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		selectedRecyclerView.setItemAnimator(new DefaultItemAnimator());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setContentLayout()
	{
		setContentView(R.layout.activity_selected_files);
	}

	/**
	 * Overrides the inherited handler with an empty body, so reported deletions leave this list as
	 * it is.
	 */
	@Override
	public void onFilesDeleted(ArrayList<String> mediaList){
	}

	@Override
	public void onRemove(MediaItem mediaItem) {
		SelectionManager.setSelected(mediaItem,false);
		updateTotalFiles();
		// Removal goes by MediaItem.equals, and the whole list is redrawn rather than a single
		// row.
		existingFiles.remove(mediaItem);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed()
	{
		Intent data=new Intent();
		// The result carries an empty Intent, so the caller learns only that the screen closed
		// with RESULT_OK.
		setResult(RESULT_OK,data);
		finish();
	}
}
