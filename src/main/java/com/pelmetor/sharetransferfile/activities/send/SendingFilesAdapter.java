/*
 * ListView adapter that shows the send progress of each file. getView reuses rows through a
 * SendingFileHolder kept in the view's tag. It then fills in the name, icon and thumbnail, size,
 * percent text and progress bar from the MediaItem, and switches the status box and the bar at 100
 * percent. A row tap passes a File built from the item's path to OnFileClickListener. The list is
 * kept by reference, so changes to its items appear once the adapter is notified.
 */
package com.pelmetor.sharetransferfile.activities.send;

import android.app.Activity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;
import com.pelmetor.filemanager.android.browse.ThumbnailLoader;
import com.pelmetor.filemanager.mvvm.model.FileItem;
import com.util.file.FileSize;

import java.io.File;
import java.util.List;

public class SendingFilesAdapter extends BaseAdapter
{

	/**
	 * The inflater is taken from the activity once and reused for every new row.
	 */
	public SendingFilesAdapter(List<MediaItem> sendingFiles, Activity activity, OnFileClickListener listener)
	{
		mActivity = activity;
		mSendingFiles = sendingFiles;
		mInflater = LayoutInflater.from(activity);
		this.listener = listener;
	}

	OnFileClickListener listener;

	@Override
	public Object getItem(int position)
	{
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so an id does not follow its item if the list is reordered.
		return position;
	}
	
	/**
	 * Caches a row's child views so that a recycled row skips the findViewById calls.
	 */
	private static class SendingFileHolder
	{
		public RelativeLayout itemLayout;
		public ImageView photo;
		public TextView nameText;
		public TextView sizeText;
		public TextView percentText;
		public ProgressBar progressBar;
		public AppCompatCheckBox statusCheckBox;
	}

	List<MediaItem> mSendingFiles;
	LayoutInflater mInflater;
	Activity mActivity;

	@Override
	public int getCount()
	{
		return mSendingFiles.size();
	}
	
	public MediaItem getItemAt(int position)
	{
		return mSendingFiles.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SendingFileHolder holder;
		
		// A null convertView means there is no row to reuse: inflate it, find the children once
		// and store the holder in its tag. Otherwise the tag already holds the holder.
		if (convertView == null)
		{
			convertView = mInflater.inflate(
					R.layout.item_sending_files, null);

			holder = new SendingFileHolder();
			holder.photo = convertView.findViewById(R.id.ivPhoto);
			holder.nameText = convertView.findViewById(R.id.txtName);
			holder.sizeText = convertView.findViewById(R.id.txtSize);
			holder.itemLayout = convertView.findViewById(R.id.itemId);

			holder.percentText = convertView
					.findViewById(R.id.tvPercent);
			holder.progressBar = convertView
					.findViewById(R.id.trans_progress);
			holder.statusCheckBox = convertView
					.findViewById(R.id.cbStatus);

			convertView.setTag(holder);
		} else
		{
			holder = (SendingFileHolder) convertView.getTag();
		}

		final MediaItem item =getItemAt(position);

		// A null item leaves a recycled row showing its previous file.
		if (item != null)
		{
			holder.nameText.setText(item.name);

			// The type icon goes in first, and the thumbnail loader then gets the same view.
			FileItem fileItem = new FileItem(new File(item.path), mActivity);
			holder.photo.setImageDrawable(fileItem.getIcon());
			ThumbnailLoader.displayFile(fileItem, holder.photo);

			holder.sizeText.setText(FileSize.formatBytes(item.size));

			//We update percent and progress bar here
			holder.percentText.setText(item.percent + "%");

			// For example, a percent of 42 shows "42%" and sets the bar to 42.
			holder.progressBar.setProgress(item.percent);

			// A new listener is attached on each bind, so a tap always refers to the item now
			// shown, not the one the recycled row held before.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					File file = new File(item.path);
					SendingFilesAdapter.this.listener.onFileClicked(file);
				}
			});

			// 100 or more: checked and bar hidden. Below 100: unchecked and bar shown.
			if (item.percent >= 100) {
				holder.statusCheckBox.setChecked(true);
				// INVISIBLE hides the bar but keeps its space, so the row layout does not shift
				// when a file completes.
				holder.progressBar.setVisibility(View.INVISIBLE);
			} else {
				// Each branch sets both widgets, so a recycled row never keeps the previous file's
				// checked state or hidden bar.
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.statusCheckBox.setChecked(false);
			}

		}

		return convertView;
	}

	public interface OnFileClickListener
	{
		void onFileClicked(File file);
	}
}
