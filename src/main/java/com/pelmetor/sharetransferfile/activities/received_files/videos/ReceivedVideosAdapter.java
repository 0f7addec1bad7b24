/*
 * Shows one row per received video file: a Glide thumbnail, the file name, and a line with the
 * play length as hh:mm:ss followed by the file size. The length is read with
 * MediaMetadataRetriever on every bind, on the binding thread. It falls back to zero when the file
 * cannot be read or has no duration entry. Any throwable raised while binding is rethrown
 * unchanged through sneakyThrow. Row taps go to VideoClickListener with the position.
 */
package com.pelmetor.sharetransferfile.activities.received_files.videos;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.util.file.FileSize;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pelmetor.filemanager.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ReceivedVideosAdapter extends RecyclerView.Adapter<ReceivedVideosAdapter.VideoHolder> {

    private static final String TAG = "ReceivedVideosAdapter";

    private List<File> files;

    private Context context;
    private VideoClickListener listener;

    public ReceivedVideosAdapter(Context context, List<File> files, VideoClickListener listener) {
        this.context = context;
        this.files = files;
        this.listener = listener;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.item_received_videos, null));
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, final int position) {
        try {
            File file = files.get(position);

            // thumbnail(0.1f) shows a tenth-size version first while the full image loads into the
            // same view.
            Glide.with(context).load(file.getPath()).thumbnail(0.1f).into(holder.thumbnail);

            // The whole row takes taps. The handler is replaced on each bind, so the reported
            // position is that of the file now shown.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(holder.itemView, position);
                    }
                }
            });
            holder.nameView.setText(file.getName());

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // Starts at "0" so a failed setDataSource still leaves a value that parses.
            String duration = "0";
            try {
                retriever.setDataSource(context, Uri.fromFile(file));
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Released after the try block, so the retriever is freed whether or not reading the
            // file threw.
            retriever.release();
            // extractMetadata returns null when the file has no duration entry.
            if (duration == null) {
                duration = "0";
            }

            // A non-numeric value makes parseLong throw NumberFormatException, which the outer
            // catch passes on unchanged.
            long millis = Long.parseLong(duration);
            long hours = TimeUnit.MILLISECONDS.toHours(millis);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
            long secondsDur = TimeUnit.MILLISECONDS.toSeconds(millis);

            // Example: 3725000 ms gives 1 hour, 62 total minutes and 3725 total seconds;
            // subtracting the whole hours and minutes leaves 2 and 5, shown as 01:02:05.
            minutes = minutes - hours * 60;
            secondsDur = secondsDur - hours * 3600 - minutes * 60;
            // A zero-length or unreadable video therefore shows 00:00:01 rather than all zeros.
            if (hours == 0 && minutes == 0 && secondsDur == 0) {
                secondsDur = 1;
            }

            // Hours are not capped, so a video of 100 hours or more prints three or more hour
            // digits.
            holder.durationView.setText(String.format("%02d:%02d:%02d    %s", hours, minutes, secondsDur, FileSize.formatBytes(file.length())));

        } catch (Throwable t) {
            // T is inferred as RuntimeException here, so checked exceptions need no throws clause.
            // The return type only lets this line use throw, since the call never returns
            // normally.
            throw sneakyThrow(t);
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    // rethrows any throwable unchanged, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    class VideoHolder extends RecyclerView.ViewHolder {

        View itemView;
        RoundedImageView thumbnail;
        TextView nameView, durationView;

        public VideoHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            thumbnail = itemView.findViewById(R.id.ivPhoto);
            nameView = itemView.findViewById(R.id.txtName);
            durationView = itemView.findViewById(R.id.txtSize);
        }
    }

    public interface VideoClickListener {
        void onItemClick(View view, int position);
    }
}
