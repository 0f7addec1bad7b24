/*
 * Binds a caller-owned list of photo folders to a RecyclerView, one row per folder with its cover,
 * name, count and check box. Binding reads the check state from SelectionManager, where a folder
 * counts as selected when a MediaItem built from its path is in the selection list. Taps and check
 * changes go back to the listener as an adapter position, and the listener decides what a check
 * does to the selection.
 */
package com.pelmetor.sharetransferfile.activities.send.images.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.model.FileGroup;
import com.pelmetor.sharetransferfile.views.EnhancedCheckBox;

import java.util.List;

/**
 * One row per photo folder: its first photo, name and photo count, and a check box that is on
 * while the folder itself is in the shared selection.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    private Context context;
    /**
     * Not copied: the caller owns the list and must notify the adapter after changing it.
     */
    private List<FileGroup> folders;
    /**
     * Receives every row tap and check change; the adapter itself never changes the selection.
     */
    private AlbumItemListener listener;

    public interface AlbumItemListener {
        void onItemClick(View view, int position);

        void onItemChecked(View view, int position, boolean checked);
    }

    public AlbumAdapter(Context context, List<FileGroup> folders, AlbumItemListener listener) {
        this.context = context;
        this.folders = folders;
        this.listener = listener;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.item_send_album, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        FileGroup folder = folders.get(position);
        holder.nameView.setText(folder.getName());
        // getQuantityString picks the plural form from the photo count and also formats that count
        // into it.
        holder.countView.setText(context.getResources().getQuantityString(R.plurals.send_photo_count,
                folder.getFiles().size(), folder.getFiles().size()));
        // An empty folder skips the Glide load, since there is no first photo to show.
        if (!folder.getFiles().isEmpty()) {
            Glide.with(context).load(folder.getFiles().get(0).getPath()).into(holder.imageView);
        }
        // The folder is looked up as a MediaItem of its own path, so the result depends on
        // MediaItem's equality matching the entry the listener stored.
        holder.checkBox.setCheckedProgrammatically(SelectionManager.getSelectedItems().contains(new MediaItem(folder.getPath())));
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Wires its listeners once per holder and reports the holder's current position at event time,
     * so recycled rows report the folder they show now.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView countView;
        EnhancedCheckBox checkBox;

        AlbumViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivPhoto);
            nameView = itemView.findViewById(R.id.txtName);
            countView = itemView.findViewById(R.id.txtSize);
            checkBox = itemView.findViewById(R.id.checkbox);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is RecyclerView.NO_POSITION (-1) while the adapter is
                    // mid-update, and it is passed on unchanged.
                    listener.onItemClick(v, getAdapterPosition());
                }
            });
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onItemChecked(buttonView, getAdapterPosition(), isChecked);
                }
            });
        }
    }
}
