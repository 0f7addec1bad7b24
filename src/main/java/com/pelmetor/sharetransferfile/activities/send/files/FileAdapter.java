/*
 * Shows the entries of one directory, both folders and files, for picking files to send. Each bind
 * sets the name, detail line and icon. Folders get the folder icon, a folder-style checkbox and a
 * hidden size, while files get a thumbnail attempt and a size text. The checked state comes from
 * SelectionManager, probed with a MediaItem that has only the path set. Row clicks, long clicks
 * and check changes are passed as File objects to the FileActionListener given through
 * setListener. Each handler finds its file from the adapter position at the moment the event
 * fires, in the list that the caller owns.
 */
package com.pelmetor.sharetransferfile.activities.send.files;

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

public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public FileActionListener listener;
    private final String TAG = FileAdapter.class.getSimpleName();
    private FileBrowser fileManager;
    private List<File> files;
    private Context context;

    /**
     * The context is only used for the FileBrowser and is not stored; the field is set in
     * onCreateViewHolder, which always runs before the first bind that reads it.
     */
    public FileAdapter(Context context, List<File> list) {
        fileManager = new FileBrowser(context);
        this.files = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the RecyclerView, so FileItem texts are resolved with that
        // view's context.
        context = parent.getContext();
        // Inflating against the parent without attaching it keeps the row's layout parameters from
        // the XML.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_files, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        File file = files.get(position);
        FileViewHolder h = (FileViewHolder) holder;
        h.nameView.setText(file.getName());
        FileItem fileItem = new FileItem(file, context);
        // Folders and files reuse the same holders, so each branch sets the checkbox drawable,
        // size visibility and icon that the other branch may have changed.
        if (file.isDirectory()) {
            h.checkBox.setButtonDrawable(R.drawable.checkbox_folder_selector);
            h.sizeView.setVisibility(View.GONE);
            h.dateView.setText(fileItem.getDetail(context));
            h.iconView.setImageResource(R.drawable.ic_folder_primary_24dp);
        } else {
            h.iconView.setImageDrawable(fileItem.getIcon());
            ThumbnailLoader.displayFile(fileItem, h.iconView);
            h.checkBox.setButtonDrawable(R.drawable.checkbox_selector);
            h.sizeView.setVisibility(View.VISIBLE);
            h.dateView.setText(fileItem.getDetail(context));
            h.sizeView.setText(fileItem.getSizeText(context,false));
        }
        // The probe matches a stored selection only if MediaItem equality depends on the path
        // alone, since nothing else is set here.
        MediaItem item = new MediaItem();
        item.setPath(file.getPath());
        h.checkBox.setCheckedProgrammatically(SelectionManager.getSelectedItems().contains(item));
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list.
        return (files != null) ? files.size() : 0;
    }

    public interface FileActionListener {

        void onFileClick(File file);

        void onFileChecked(File file, boolean checked);

        void onFileLongClick(File file);
    }

    /**
     * Must be set before any tap, because the holder listeners call it without a null check.
     */
    public void setListener(FileActionListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the views of a single row; its listeners are set up once, when the row is inflated.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {
        EnhancedCheckBox checkBox;
        TextView dateView;
        TextView nameView;
        TextView sizeView;
        ImageView iconView;

        FileViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.date);
            nameView = itemView.findViewById(R.id.name);
            sizeView = itemView.findViewById(R.id.size);
            iconView = itemView.findViewById(com.facebook.ads.R.id.icon);
            checkBox = itemView.findViewById(android.support.design.R.id.checkbox);
            // The listeners resolve the file through getAdapterPosition when the event fires, and
            // ignore rows that have none while the list is refreshed. setListener must be called
            // before the first tap.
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
                    // The long press is consumed even when the row has no position, so no ordinary
                    // click follows it.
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
}
