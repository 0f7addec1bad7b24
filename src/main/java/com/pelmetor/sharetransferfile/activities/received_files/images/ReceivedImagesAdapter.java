/*
 * Binds a list of image files to square grid cells. Each bind loads the file's path into the
 * cell's image view through Glide and attaches a click handler that reports the cell back through
 * ImageClickListener. The file list is held by reference, so its owner changes it and then
 * notifies the adapter, while getItemCount and getFile read it directly.
 */
package com.pelmetor.sharetransferfile.activities.received_files.images;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.views.SquareImageView;

import java.io.File;
import java.util.List;

class ReceivedImagesAdapter extends RecyclerView.Adapter<ReceivedImagesAdapter.ImageHolder> {

    private static final String TAG = "ReceivedImagesAdapter";

    private List<File> files;
    private Context context;
    private ImageClickListener listener;

    /**
     * The listener may be null, in which case taps on cells do nothing.
     */
    public ReceivedImagesAdapter(Context context, List<File> files, ImageClickListener listener) {
        this.context = context;
        this.files = files;
        this.listener = listener;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.item_received_images, null));
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, final int position) {
        final File file = getFile(position);
        // thumbnail(0.1f) makes Glide show a copy at a tenth of the size first, while the full
        // image loads into the same view.
        Glide.with(context).load(file.getPath()).thumbnail(0.1f).into(holder.image);

        // A new handler replaces the old one on every bind, so a recycled cell reports the
        // position of the file it shows now, not the one it showed before.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(holder.image, position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * There is no bounds check here; the list's own get decides what happens for a position
     * outside the list.
     */
    public File getFile(int position) {
        return files.get(position);
    }


    class ImageHolder extends RecyclerView.ViewHolder {
        SquareImageView image;

        public ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivPhoto);
        }
    }

    public interface ImageClickListener {
        void onItemClick(View view, int position);
    }
}
