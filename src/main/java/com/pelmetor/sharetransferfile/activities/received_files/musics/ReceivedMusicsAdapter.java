/*
 * Fills each row of the received-music list from the audio file's own tags. On every bind it
 * builds a MediaMetadata for the file and shows its album art, title, duration and album. Rows are
 * inflated from item_received_musics, and their views are cached in MusicHolder so binding does no
 * view lookups. Only the thumbnail takes taps, which go to MusicClickListener with the row
 * position. The file list is the caller's own object, so the caller notifies the adapter after
 * changing it.
 */
package com.pelmetor.sharetransferfile.activities.received_files.musics;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.activities.received_files.videos.ReceivedVideosAdapter;
import com.pelmetor.sharetransferfile.util.MediaMetadata;

import java.io.File;
import java.util.List;

class ReceivedMusicsAdapter extends RecyclerView.Adapter<ReceivedMusicsAdapter.MusicHolder> {

    private static final String TAG = ReceivedVideosAdapter.class.getSimpleName();

    private List<File> files;

    private Context context;
    private MusicClickListener listener;

    public ReceivedMusicsAdapter(Context context, List<File> files, MusicClickListener listener) {
        this.context = context;
        this.files = files;
        this.listener = listener;
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MusicHolder(LayoutInflater.from(context).inflate(R.layout.item_received_musics, null));
    }

    @Override
    public void onBindViewHolder(final MusicHolder holder, final int position) {
        File file = files.get(position);

        // Only the thumbnail, not the whole row, reacts to taps. The handler is replaced on each
        // bind, so a recycled row reports its current position, and a null listener means taps are
        // ignored.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(holder.thumbnail, position);
                }
            }
        });
        Log.d(TAG, "onBindViewHolder: " + file.getPath());
        // Metadata is read afresh on every bind, on the UI thread where RecyclerView binds, so
        // scrolling repeats the read for each row that comes into view.
        MediaMetadata mediaMetadata = new MediaMetadata(file);
        Bitmap bitmap = mediaMetadata.getAlbumArt();
        // With no album art the audio icon is shown, so a recycled row does not keep the image it
        // showed before.
        if (bitmap != null) {
            holder.thumbnail.setImageBitmap(bitmap);
        } else {
            holder.thumbnail.setImageResource(R.drawable.ic_item_audio);
        }
        // Each text view is set on every bind, so no row keeps text from the file it showed before
        // being recycled.
        holder.nameView.setText(mediaMetadata.getTitle());
        // The duration text goes into the view named for size; its format is whatever
        // MediaMetadata returns.
        holder.sizeView.setText(mediaMetadata.getDuration());
        holder.albumView.setText(mediaMetadata.getAlbum());
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    class MusicHolder extends RecyclerView.ViewHolder {

        View itemView;
        AppCompatImageView thumbnail;
        TextView nameView, sizeView, albumView;

        public MusicHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            thumbnail = itemView.findViewById(R.id.ivPhoto);
            nameView = itemView.findViewById(R.id.txtName);
            sizeView = itemView.findViewById(R.id.txtSize);
            albumView = itemView.findViewById(R.id.txtAlbumName);
        }
    }

    public interface MusicClickListener {
        void onItemClick(View view, int position);
    }
}
