/*
 * Lists the files in the shared SelectionManager transfer list and reads it on every call, so
 * count and rows follow whatever the receiving screen has added or updated. getView reuses row
 * views through ViewHolder and fills each row from a MediaItem: icon, name, size, percent,
 * progress bar and a completion check. Row taps go to the FileClickListener given at construction
 * as a File built from the item's path.
 */
package com.pelmetor.sharetransferfile.activities.receive;

import android.app.Activity;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;
import com.pelmetor.filemanager.android.browse.ThumbnailLoader;
import com.pelmetor.filemanager.mvvm.model.FileItem;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.util.DeviceInfo;

import java.io.File;

public class SendingFilesAdapter extends BaseAdapter {

    Activity activity;
    LayoutInflater inflater;
    FileClickListener listener;

    @Override
    public Object getItem(int position) {
        return getFileInfo(position);
    }

    public interface FileClickListener{
        void onFileClick(File file);
    }

    /**
     * The activity is kept to build FileItem icons and the inflater; listener receives every row
     * tap.
     */
    public SendingFilesAdapter(Activity activity, FileClickListener listener) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // No copy is held, so adding to the shared list and calling notifyDataSetChanged is enough
        // to show new rows.
        return SelectionManager.getTransferFiles().size();
    }

    public MediaItem getFileInfo(int pos) {
        return SelectionManager.getTransferFiles().get(pos);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // A new row is inflated and its views looked up once; recycled rows get the holder back
        // from their tag.
        if (convertView == null) {
            v = inflater.inflate(R.layout.item_sending_files, null);
            holder = new ViewHolder();
            holder.icon = v.findViewById(R.id.ivPhoto);
            holder.name = v.findViewById(R.id.txtName);
            holder.size = v.findViewById(R.id.txtSize);

            holder.itemLayout = v.findViewById(R.id.itemId);
            holder.percent = v.findViewById(R.id.tvPercent);
            holder.progress = v.findViewById(R.id.trans_progress);
            holder.status = v.findViewById(R.id.cbStatus);
            v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();
        }

        final MediaItem item = getFileInfo(position);

        // A null entry skips binding, so a recycled row keeps showing what it held before.
        if (item != null) {
            // The FileItem icon is set at once, and ThumbnailLoader may then replace it with a
            // thumbnail in the same view.
            FileItem fileItem = new FileItem(new File(item.path),activity);
            holder.icon.setImageDrawable(fileItem.getIcon());
            ThumbnailLoader.displayFile(fileItem, holder.icon);
            holder.name.setText(item.name);
            holder.size.setText(DeviceInfo.formatSize(item.size));
            // The same percent drives the text and the bar; for 45 the text reads 45% and the bar
            // sits at 45.
            holder.percent.setText(item.percent + "%");
            holder.progress.setProgress(item.percent);
            // Reattached on every bind so that a recycled row opens its current item, not the one
            // it first showed.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File file = new File(item.path);
                    listener.onFileClick(file);
                }
            });
            Log.d("percent", "getView: " + item.percent);
            // At 100 or more the row is checked and the bar hidden; INVISIBLE keeps its space so
            // the row does not change height. Below 100 the check is cleared.
            if (item.percent >= 100) {
                holder.status.setChecked(true);
                holder.progress.setVisibility(View.INVISIBLE);
            } else {
                holder.progress.setVisibility(View.VISIBLE);
                holder.status.setChecked(false);
            }
        }


        return v;
    }


    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable when the shared list changes order.
        return position;
    }


    private static class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView size;
        public TextView percent;
        public ProgressBar progress;
        public RelativeLayout itemLayout;
        public AppCompatCheckBox status;
    }

}
