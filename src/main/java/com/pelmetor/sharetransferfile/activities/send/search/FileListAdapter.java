/*
 * Shows a list of File objects in a RecyclerView and reports clicks, long clicks and check changes
 * to a FileActionListener. Each row gets a name, detail text, a size or folder look, an icon and a
 * checkbox. The adapter holds the list by reference, so the owner edits its contents and then
 * calls a notify method. Each row's check state is read back from SelectionManager on every bind,
 * so selection is stored outside the adapter. onCreateViewHolder stores the parent's context,
 * which onBindViewHolder then uses for FileItem text, and the listener must be set through
 * setListener before the user touches a row.
 */
package com.pelmetor.sharetransferfile.activities.send.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.files.core.FileBrowser;
import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;
import com.pelmetor.filemanager.android.browse.ThumbnailLoader;
import com.pelmetor.filemanager.mvvm.model.FileItem;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.views.EnhancedCheckBox;

import java.io.File;
import java.util.List;

class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tag;
{
    this.tag = FileListAdapter.class.getSimpleName();
}

    /**
     * Receives row events. The holders' listeners read it only when an event fires, so it can be
     * set or replaced after holders exist.
     */
    public FileActionListener listener;
    private FileBrowser searcher;
    private Context context;

    /**
     * Same list object the caller passed in, not a copy, so the caller's edits show once it calls
     * a notify method. If it is null, getItemCount reports 0.
     */
    private List<File> files;

    /**
     * Listeners are set once per holder. Each one looks up the file by adapter position at event
     * time, so a recycled holder resolves its current row; a row with no position is ignored.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView sizeView;
        TextView dateView;
        ImageView iconView;
        EnhancedCheckBox checkBox;

        FileViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.name);
            this.sizeView = itemView.findViewById(R.id.size);
            this.dateView = itemView.findViewById(R.id.date);
            this.iconView = itemView.findViewById(com.facebook.ads.R.id.icon);
            this.checkBox = itemView.findViewById(android.support.design.R.id.checkbox);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    File file = files.get(getAdapterPosition());
                    listener.onFileClick(file);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns true even when there is no position, so the long press is always
                    // consumed and no click follows it.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return true;
                    File file = files.get(getAdapterPosition());
                    listener.onFileLongClick(file);
                    return true;
                }
            });
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    File file = files.get(getAdapterPosition());
                    listener.onFileChecked(file, isChecked);
                }
            });
        }
    }

    public FileListAdapter(Context context, List<File> files) {
        this.searcher = new FileBrowser(context);
        this.files = files;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured here because the constructor uses its context only for FileBrowser.
        // onBindViewHolder relies on this field, and a holder is always created before its first
        // bind.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_files, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips a position past the end of the list, e.g. when the list shrank before a notify;
        // such a holder keeps its old content.
        if (position < files.size()) {
            File file = files.get(position);
            FileViewHolder fileHolder = (FileViewHolder) holder;
            fileHolder.nameView.setText(file.getName());
            FileItem fileItem = new FileItem(file, context);
            // Each branch sets size visibility, checkbox drawable and icon explicitly, because a
            // recycled holder may last have shown the other kind of entry.
            if (file.isDirectory()) {
                fileHolder.checkBox.setButtonDrawable(R.drawable.checkbox_folder_selector);
                fileHolder.sizeView.setVisibility(View.GONE);
                fileHolder.dateView.setText(fileItem.getDetail(context));
                fileHolder.iconView.setImageResource(R.drawable.ic_folder_primary_24dp);
            } else {
                // The type icon goes in first so a recycled row doesn't keep the previous file's
                // image; ThumbnailLoader may then replace it.
                fileHolder.iconView.setImageDrawable(fileItem.getIcon());
                ThumbnailLoader.displayFile(fileItem, fileHolder.iconView);
                fileHolder.checkBox.setButtonDrawable(R.drawable.checkbox_selector);
                fileHolder.sizeView.setVisibility(View.VISIBLE);
                fileHolder.dateView.setText(fileItem.getDetail(context));
                fileHolder.sizeView.setText(fileItem.getSizeText(context, false));
            }
            // Selection is looked up with a MediaItem that carries only this path, so whether the
            // row shows as checked depends on how MediaItem equality treats the other fields. It
            // is set on every bind so a recycled checkbox matches the current row.
            MediaItem mediaItem = new MediaItem();
            mediaItem.setPath(file.getPath());
            fileHolder.checkBox.setCheckedProgrammatically(SelectionManager.getSelectedItems().contains(mediaItem));
        }
    }

    @Override
    public int getItemCount() {
        return this.files != null ? this.files.size() : 0;
    }

    public void setListener(FileActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks the holders fire, each with the File at the holder's adapter position at the
     * moment of the event.
     */
    public interface FileActionListener {
        void onFileClick(File file);

        void onFileChecked(File file, boolean isChecked);

        void onFileLongClick(File file);
    }
}
