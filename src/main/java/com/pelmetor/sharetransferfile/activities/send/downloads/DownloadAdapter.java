/*
 * Shows the rows for downloaded media items on the send screen, each with a thumbnail, name,
 * detail line, size and a selection checkbox. Each bind builds a FileItem from the item's path and
 * takes the icon and all row texts from it. The checkbox state is read from SelectionManager's
 * shared selection. Thumbnail taps and checkbox changes go to the ItemListener with the row
 * position. A tap elsewhere on the row only toggles the checkbox, which then reports through the
 * same checkbox listener. The item list belongs to the caller and is read directly, so the caller
 * must call a notify method after changing it.
 */
package com.pelmetor.sharetransferfile.activities.send.downloads;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;
import com.pelmetor.filemanager.android.browse.ThumbnailLoader;
import com.pelmetor.filemanager.mvvm.model.FileItem;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.views.EnhancedCheckBox;

import java.io.File;
import java.util.List;

class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.MusicViewHolder> {

    private static final String TAG = "DownloadAdapter";
    private List<MediaItem> items;
    private ItemListener listener;
    private Context context;

    public DownloadAdapter(Context context, List<MediaItem> items, ItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicViewHolder(LayoutInflater.from(context).inflate(R.layout.item_send_musics, null));
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        // The position is copied into a final local so the anonymous click listener can capture
        // it; it stays fixed at bind time, unlike the checkbox listener, which asks
        // getAdapterPosition when the event fires.
        final int i = position;
        MediaItem mediaItem = items.get(position);

        FileItem fileItem = new FileItem(new File(mediaItem.path), context);

        fileItem.getFile().isDirectory();
        Log.d(TAG, "onBindViewHolder1: " + mediaItem.path);
        Log.d(TAG, "onBindViewHolder2: " + mediaItem.title);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(holder.thumbnail, i);
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the checkbox fires its OnCheckedChangeListener from the holder, so a
                // row tap selects or deselects through listener.onItemChecked exactly as a direct
                // checkbox tap does.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
            }
        });
        // The file's own icon goes on first and ThumbnailLoader.displayFile is then given the same
        // view, which it may replace with a thumbnail.
        holder.thumbnail.setImageDrawable(fileItem.getIcon());
        ThumbnailLoader.displayFile(fileItem, holder.thumbnail);
        // Because the state comes from SelectionManager and not the holder, a recycled row shows
        // the selection of the item now bound to it.
        holder.checkBox.setCheckedProgrammatically(SelectionManager.getSelectedItems().contains(mediaItem));
        holder.nameView.setText(fileItem.getName());
        holder.albumView.setText(fileItem.getDetail(context));
        holder.sizeView.setText(fileItem.getSizeText(context, false));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Implemented by the hosting screen: clicks open the item and check changes update the shared
     * selection.
     */
    public interface ItemListener {
        void onItemClick(View view, int position);

        void onItemChecked(View view, int position, boolean isChecked);
    }

    /**
     * Caches the row's views once per inflated row and attaches the checkbox listener once, here
     * rather than on every bind.
     */
    class MusicViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        AppCompatImageView thumbnail;

        EnhancedCheckBox checkBox;
        TextView nameView;
        TextView sizeView;
        TextView albumView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            thumbnail = itemView.findViewById(R.id.ivPhoto);
            checkBox = itemView.findViewById(android.support.design.R.id.checkbox);
            nameView = itemView.findViewById(R.id.txtName);
            sizeView = itemView.findViewById(R.id.txtSize);
            albumView = itemView.findViewById(R.id.txtAlbumName);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The position is looked up when the check changes, so it refers to the row's
                    // current place in the list.
                    listener.onItemChecked(buttonView, getAdapterPosition(), isChecked);
                }
            });
        }
    }
}
