/*
 * RecyclerView adapter for the app list that shows each AppItem's icon, name and size in
 * megabytes, with a checkbox. The checkbox state comes from SelectionManager at bind time. Every
 * change to the box, whether from a tap on the box or on the row, goes to
 * OnAppClickListener.onItemCheck with the row's position. A tap on the icon goes to onItemClick.
 * The list is held by reference and filled by the owner.
 */
package com.pelmetor.sharetransferfile.activities.send.apps;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.guo.duoduo.transfer.model.MediaItem;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.model.AppItem;
import com.pelmetor.sharetransferfile.views.EnhancedCheckBox;

import java.util.List;

class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder> {
    private static final String TAG = "AppsAdapter";

    private Context context;
    private List<MediaItem> apps;
    private OnAppClickListener listener;

    /**
     * onItemClick receives the icon view; onItemCheck fires on each checked-state change of a
     * row's box.
     */
    public interface OnAppClickListener {
        void onItemClick(View view, int position);
        void onItemCheck(View view, int position, boolean isChecked);
    }

    public AppsAdapter(Context context, List<MediaItem> apps, OnAppClickListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppViewHolder holder = new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.item_send_apps, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, final int position) {
        // Every element must be an AppItem, or this cast throws ClassCastException.
        final AppItem file = (AppItem) apps.get(position);
        holder.imageView.setBackground(file.getIcon());
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // The position captured when the row was bound is the one passed.
                    listener.onItemClick(holder.imageView, position);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap only flips the box; the box's own listener then reports the change, so
                // both kinds of tap reach onItemCheck the same way.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
            }
        });
        holder.nameView.setText(file.getName());
        // 1048576 is 1024 × 1024, so 5242880 bytes shows as "5.00 MB". String.format uses the
        // default locale, so the decimal mark can be a comma.
        holder.sizeView.setText(String.format("%.2f MB", file.getSize() / 1048576f));
        // Selection is read from SelectionManager rather than kept in the holder, so a recycled
        // row shows the state of the app it now binds.
        holder.checkBox.setCheckedProgrammatically(SelectionManager.getSelectedItems().contains(file));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        RoundedImageView imageView;
        TextView nameView, sizeView;
        EnhancedCheckBox checkBox;

        public AppViewHolder(View v) {
            super(v);

            this.itemView = v;
            this.imageView = v.findViewById(R.id.ivPhoto);
            this.checkBox = v.findViewById(android.support.design.R.id.checkbox);
            this.nameView = v.findViewById(R.id.txtName);
            this.sizeView = v.findViewById(R.id.txtSize);

            // The listener is set once per holder and reads getAdapterPosition when the state
            // changes, so it reports the row the holder shows at that moment.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onItemCheck(buttonView, getAdapterPosition(), isChecked);
                }
            });
        }
    }
}
