/*
 * Binds a caller-owned list of audio items to RecyclerView rows showing name, size, album and a
 * check box read from SelectionManager on bind. Row taps flip the check box, whose change listener
 * is the one path to onItemChecked, so a row tap and a box tap reach the listener the same way.
 * The icon alone reports onItemClick, and the listener owns all selection changes.
 */
package com.pelmetor.sharetransferfile.activities.send.musics;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.views.EnhancedCheckBox;
import com.util.file.FileSize;

import java.util.List;

/**
 * Audio rows over the caller's list: name, size, album and a check box read from
 * SelectionManager. A row tap toggles the check; the icon opens the file.
 */
class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {
    private Context context;
    /**
     * The caller's list, not a copy; reported positions index into it.
     */
    private List<MediaItem> audios;
    private MusicItemListener listener;

    public interface MusicItemListener {
        void onItemClick(View view, int position);

        void onItemChecked(View view, int position, boolean checked);
    }

    MusicAdapter(Context context, List<MediaItem> audios, MusicItemListener listener) {
        this.context = context;
        this.audios = audios;
        this.listener = listener;
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicViewHolder(LayoutInflater.from(context).inflate(R.layout.item_send_musics, parent, false));
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        MediaItem audio = audios.get(position);
        holder.nameView.setText(audio.getName());
        // The size comes from the item's stored byte count, formatted by FileSize.
        holder.sizeView.setText(FileSize.formatBytes(audio.getSize()));
        holder.albumView.setText(audio.getAlbum());
        // Checked when the selection list contains an item equal to this one.
        holder.checkBox.setCheckedProgrammatically(SelectionManager.getSelectedItems().contains(audio));
    }

    @Override
    public int getItemCount() {
        return audios.size();
    }

    class MusicViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView thumbnail;
        EnhancedCheckBox checkBox;
        TextView nameView;
        TextView sizeView;
        TextView albumView;

        MusicViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivPhoto);
            checkBox = itemView.findViewById(R.id.checkbox);
            nameView = itemView.findViewById(R.id.txtName);
            sizeView = itemView.findViewById(R.id.txtSize);
            albumView = itemView.findViewById(R.id.txtAlbumName);
            // Every row shows the same audio icon, so it is set once per holder, not on each bind.
            thumbnail.setImageResource(R.drawable.ic_item_audio);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, getAdapterPosition());
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the box rather than calling the listener directly, so the change
                    // listener below reports it.
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The position can be RecyclerView.NO_POSITION (-1) during an adapter update;
                    // it goes to the listener unchanged.
                    listener.onItemChecked(buttonView, getAdapterPosition(), isChecked);
                }
            });
        }
    }
}
