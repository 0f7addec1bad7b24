/*
 * Binds MediaItem videos to rows with a Glide thumbnail, the name, an hh:mm:ss duration with the
 * size in MB, and a checkbox that reflects SelectionManager. Tapping the thumbnail reports
 * onItemClick with the bound position. Tapping elsewhere on the row flips the checkbox, whose
 * listener reports onItemChecked with the holder's current adapter position. onCreateViewHolder
 * and onBindViewHolder delegate to buildViewHolder and bindItem.
 */
package com.pelmetor.sharetransferfile.activities.send.videos;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.guo.duoduo.transfer.model.MediaItem;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.views.EnhancedCheckBox;

import java.util.List;
import java.util.concurrent.TimeUnit;

class VideoListAdapter extends RecyclerView.Adapter {

    private static final String TAG = "VideoListAdapter";

    private List<MediaItem> videos;
    private Context context;
    private VideoItemListener listener;

    public VideoListAdapter(Context context, List<MediaItem> videos, VideoItemListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    public VideoViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent view group, using the adapter's own context instead of the
        // parent's.
        return new VideoViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_send_videos, null));
    }

    public void bindItem(VideoViewHolder holder, int position) {
        MediaItem video = videos.get(position);
        // thumbnail(0.1f) asks Glide for a tenth-size preview while the full image loads.
        Glide.with(this.context).load(video.getPath()).thumbnail(0.1f).into(holder.thumbnailView);
        // Click listeners are replaced on each bind and capture this bind's position, so a row
        // that moves without being rebound reports its old index.
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.thumbnailView, position);
                }
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the box fires the holder's check listener, so a row tap ends in
                // onItemChecked just like tapping the box itself.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
            }
        });
        holder.nameView.setText(video.getName());

        // Duration is parsed as milliseconds; a null or non-numeric string makes parseLong throw
        // NumberFormatException. For 3725000 ms: hours 1, minutes 62 - 60 = 2, seconds 3725 - 3600
        // - 120 = 5, shown as 01:02:05.
        long duration = Long.parseLong(video.getDuration());

        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(hours);
        long sec = TimeUnit.MILLISECONDS.toSeconds(duration) - (TimeUnit.HOURS.toMinutes(hours) * 60) - minutes * 60;

        // A video shorter than one second shows 00:00:01 instead of all zeros.
        if (hours == 0 && minutes == 0 && sec == 0) {
            sec = 1;
        }

        // Size divides bytes by 1048576, so 5242880 bytes prints 5.00 MB. String.format uses the
        // default locale for the decimal separator.
        holder.sizeView.setText(String.format("%02d:%02d:%02d    %.2f MB", hours, minutes, sec, (float) video.getSize() / (1024 * 1024)));
        // Set on every bind so a recycled box shows this video's state; the lookup uses the
        // MediaItem from the list.
        holder.checkBox.setCheckedProgrammatically(SelectionManager.getSelectedItems().contains(video));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView thumbnailView;
        EnhancedCheckBox checkBox;
        TextView nameView;
        TextView sizeView;
        View rootView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            thumbnailView = itemView.findViewById(R.id.ivPhoto);
            checkBox = itemView.findViewById(android.support.design.R.id.checkbox);
            nameView = itemView.findViewById(R.id.txtName);
            sizeView = itemView.findViewById(R.id.txtSize);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // getAdapterPosition is read when the event fires, so the index follows the
                    // row's current place.
                    listener.onItemChecked(buttonView, getAdapterPosition(), isChecked);
                }
            });
        }
    }

    public interface VideoItemListener {
        void onItemClick(View view, int position);

        void onItemChecked(View view, int position, boolean checked);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VideoListAdapter.VideoViewHolder) holder, position);
    }
}
