/*
 * RecyclerView adapter that shows each MediaItem of the given list as a row with its name,
 * formatted size and a thumbnail. The list is held by reference, so the owner changes it and then
 * notifies the adapter. The row's delete button hands the item at its current adapter position to
 * the OnSelectedFileListener, which decides what removal means.
 */
package com.pelmetor.sharetransferfile.activities.send;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;
import com.pelmetor.filemanager.android.browse.ThumbnailLoader;
import com.pelmetor.filemanager.mvvm.model.FileItem;
import com.pelmetor.sharetransferfile.views.SquareImageView;
import com.util.file.FileSize;

import java.io.File;
import java.util.List;

public class SelectedFilesAdapter extends RecyclerView.Adapter<SelectedFilesAdapter.SelectedFileHolder>
{
	Context context;
	List<MediaItem> files;
	OnSelectedFileListener listener;

	/**
	 * Callback for the delete button; it receives the item itself, not its index.
	 */
	public interface OnSelectedFileListener{
		void onRemove(MediaItem mediaItem);
	}

	public SelectedFilesAdapter(OnSelectedFileListener listener, List<MediaItem> files,Context context)
	{
		this.listener = listener;
		this.files = files;
		this.context = context;
	}

	@NonNull
	@Override
	public SelectedFilesAdapter.SelectedFileHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
	{
		SelectedFilesAdapter.SelectedFileHolder  holder=new SelectedFilesAdapter.SelectedFileHolder(LayoutInflater.from(context).inflate(R.layout.item_selected_files,null));
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull SelectedFilesAdapter.SelectedFileHolder viewHolder, int i)
	{
		final MediaItem file = files.get(i);
		viewHolder.nameView.setText(file.getName());
		viewHolder.sizeView.setText(FileSize.formatBytes(file.getSize()));
		// Thumbnail
		FileItem fileItem = new FileItem(new File(file.path), context);
		viewHolder.imageView.setImageDrawable(fileItem.getIcon());
		ThumbnailLoader.displayFile(fileItem, viewHolder.imageView);
	}

	@Override
	public int getItemCount()
	{
		// The count is read from the shared list each time, so a change shows once the owner
		// notifies.
		return files.size();
	}

	public class SelectedFileHolder extends RecyclerView.ViewHolder
	{
		ImageView deleteButton;
		SquareImageView imageView;
		TextView nameView,sizeView;

		public SelectedFileHolder(View itemView)
		{
			super(itemView);

			imageView = itemView.findViewById(R.id.imgPhoto);
			nameView = itemView.findViewById(R.id.tvName);
			sizeView = itemView.findViewById(R.id.tvSize);
			deleteButton = itemView.findViewById(R.id.imgDelete);
			// The click listener is attached once per holder, not on each bind; it reads the
			// position at click time, so a recycled holder reports the row it now shows.
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The adapter only reports the item; removing it from the list is left to the
					// listener. A row already removed, and not yet laid out again, has no position.
					if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
					listener.onRemove(files.get(getAdapterPosition()));
				}
			});

		}
	}
}
