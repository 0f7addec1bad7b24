/*
 * RecyclerView adapter showing a directory listing: each row has the file name, a folder or file
 * icon, and, for files, a size text from FileBrowser. The File list is shared with the activity,
 * which refills it and notifies the adapter. Taps and long taps look up the File at the holder's
 * current position and pass it to the FileActionListener set through setListener.
 */
package com.pelmetor.sharetransferfile.activities.received_files.files;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.files.core.FileBrowser;
import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;

import java.io.File;
import java.util.List;

public class FilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = FilesAdapter.class.getSimpleName();
    /**
     * Built from the context given to the constructor and used only for the size text of
     * non-folder rows.
     */
    private FileBrowser fileDescriber;
    private List<File> files;
    public FileActionListener listener;

    public FilesAdapter(Context context, List<File> files) {
        this.fileDescriber = new FileBrowser(context);
        this.files = files;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_received_files, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        File file = files.get(position);

        Log.d(TAG, "onBindViewHolder: " + file.getPath());
        FileViewHolder holder = (FileViewHolder) viewHolder;
        holder.nameView.setText(file.getName());

        // Rows are recycled, so both branches set visibility and icon; otherwise a reused folder
        // row could keep a file's size text or icon.
        if (file.isDirectory()) {
            holder.sizeView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.ic_folder_primary_24dp);
        } else {
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.sizeView.setText(fileDescriber.describeFile(file));
            holder.iconView.setImageResource(R.drawable.ic_file_primary_24dp);
        }

        MediaItem mediaItem = new MediaItem();
        mediaItem.setPath(file.getPath());
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return files != null ? files.size() : 0;
    }

    /**
     * Must be called before any row is tapped, since both click handlers call the listener without
     * checking it.
     */
    public void setListener(FileActionListener listener) {
        this.listener = listener;
    }

    class FileViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView sizeView;
        ImageView iconView;

        FileViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.name);
            sizeView = v.findViewById(R.id.size);
            iconView = v.findViewById(R.id.icon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position is read at click time, so it reflects the list as it is now; a row
                    // tapped while the list is being refreshed has none and is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    File file = files.get(getAdapterPosition());
                    Log.d(TAG, "onClick: " + files.size());
                    Log.d(TAG, "onClick: " + getAdapterPosition());
                    Log.d(TAG, "onClick: " + file.getPath());
                    listener.onClick(file);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, also in the ignored no-position
                    // case, so no ordinary click follows it.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return true;
                    File file = files.get(getAdapterPosition());
                    listener.onLongClick(file);
                    return true;
                }
            });
        }
    }

    /**
     * Implemented by the owning screen: onClick receives the tapped File and onLongClick the
     * long-pressed one.
     */
    public interface FileActionListener {
        void onClick(File item);
        void onLongClick(File item);
    }
}
