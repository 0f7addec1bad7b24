/*
 * RecyclerView adapter that lists received APK entries as name and size rows, reading from a list
 * it shares with the owning activity. Row taps are forwarded to an OnAppClickListener with the
 * holder's current adapter position, which the caller maps back to its own data.
 */
package com.pelmetor.sharetransferfile.activities.received_files.apps;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.model.AppItem;

import java.util.List;

class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AppsAdapter";
    private Context context;
    /**
     * Held by reference, so rows the activity adds appear once it calls notifyDataSetChanged.
     */
    private List<AppItem> items;
    private OnAppClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Receives the tapped row view and its adapter position, which can be RecyclerView.NO_POSITION
     * if the row is tapped while the data is changing.
     */
    public interface OnAppClickListener {
        void onItemClick(View v, int pos);
    }

    public AppsAdapter(Context context, List<AppItem> items, OnAppClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public AppViewHolder createHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.item_received_apps, null));
    }

    public void bindHolder(AppViewHolder holder, int position) {
        AppItem item = items.get(position);
        holder.nameView.setText(item.getName());
        // Size is bytes divided by 1024 squared, shown with two decimals, e.g. 1572864 bytes gives
        // "1.50 MB"; the default locale decides the decimal separator.
        holder.sizeView.setText(String.format("%.2f MB", item.getSize() / (1024f * 1024f)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView thumbnail;
        TextView nameView, sizeView;
        View rootView;

        public AppViewHolder(View v) {
            super(v);
            rootView = v;
            thumbnail = v.findViewById(R.id.ivPhoto);
            nameView = v.findViewById(R.id.txtName);
            sizeView = v.findViewById(R.id.txtSize);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; with a null one, taps do nothing.
                    if (listener != null)
                        listener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
