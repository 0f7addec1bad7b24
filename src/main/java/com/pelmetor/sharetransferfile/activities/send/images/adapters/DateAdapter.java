/*
 * Binds a caller-owned list of photos to a RecyclerView as thumbnail cells, each with a check box
 * whose state is read from SelectionManager on bind. The thumbnail and the check box report to the
 * listener by adapter position; the listener, not the adapter, changes the selection.
 */
package com.pelmetor.sharetransferfile.activities.send.images.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.views.EnhancedCheckBox;

import java.util.List;

/**
 * Grid of photos over the caller's list: a thumbnail and a check box per cell, checked when the
 * photo is in the shared selection.
 */
public class DateAdapter extends RecyclerView.Adapter<DateAdapter.PhotoViewHolder> {
    private Context context;
    /**
     * The caller's list, not a copy; positions reported to the listener index into it.
     */
    private List<MediaItem> photos;
    private DateItemListener listener;

    public interface DateItemListener {
        void onItemClick(View view, int position);

        void onItemChecked(View view, int position, boolean checked);
    }

    public DateAdapter(Context context, List<MediaItem> photos, DateItemListener listener) {
        this.context = context;
        this.photos = photos;
        this.listener = listener;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_send_image, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        MediaItem photo = photos.get(position);
        // Glide loads the thumbnail straight from the file path on every bind.
        Glide.with(context).load(photo.getPath()).into(holder.imageView);
        // A photo counts as checked when the selection list contains an equal MediaItem.
        holder.checkBox.setCheckedProgrammatically(SelectionManager.getSelectedItems().contains(photo));
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        EnhancedCheckBox checkBox;

        PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivPhoto);
            checkBox = itemView.findViewById(R.id.checkbox);
            // Only the thumbnail takes taps, not the whole cell, so a tap on the check box toggles
            // it rather than firing onItemClick.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, getAdapterPosition());
                }
            });
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The position can be RecyclerView.NO_POSITION (-1) during an adapter update;
                    // it is passed on as is.
                    listener.onItemChecked(buttonView, getAdapterPosition(), isChecked);
                }
            });
        }
    }
}
