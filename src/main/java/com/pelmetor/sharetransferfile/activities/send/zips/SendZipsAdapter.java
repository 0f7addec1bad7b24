/*
 * RecyclerView adapter that draws each MediaItem of a list it shares with its owner as a row with
 * an icon or thumbnail, a name, a detail line, a size and a checkbox. Row events leave through
 * ItemListener. A tap on the icon reports onItemClick, a tap elsewhere on the row toggles the
 * checkbox, and every checkbox change reports onItemCheckChanged. The checkbox state at bind time
 * comes from SelectionManager, so selection is kept outside the adapter.
 */
package com.pelmetor.sharetransferfile.activities.send.zips;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;
import com.pelmetor.filemanager.android.browse.ThumbnailLoader;
import com.pelmetor.filemanager.mvvm.model.FileItem;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.views.EnhancedCheckBox;

import java.io.File;
import java.util.List;

public class SendZipsAdapter extends RecyclerView.Adapter {
	private static final String TAG = "SendZipsAdapter";
	private final ItemListener listener;
	private Context context;
	private List<MediaItem> items;

	public SendZipsAdapter(Context context, List<MediaItem> items, ItemListener listener) {
		this.context = context;
		// Held by reference, so the owner changes this list and then calls notifyDataSetChanged.
		this.items = items;
		this.listener = listener;
	}

	@Override public int getItemCount() {
		return items.size();
	}

	public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		// Inflated with a null parent, so the root view's layout_ attributes from XML are not
		// applied against the RecyclerView.
		View view = LayoutInflater.from(context).inflate(R.layout.item_send_musics, null);

		return new ItemViewHolder(view);
	}

	public void bindItemViewHolder(final ItemViewHolder holder, final int position) {
		final MediaItem item = items.get(position);

		holder.photo.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				if (listener != null) {
					// Sends the position captured when this row was bound, not getAdapterPosition.
					listener.onItemClick(holder.photo, position);
				}
			}
		});

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Toggling fires the checkbox listener set in ItemViewHolder, so a tap on the row
				// reaches onItemCheckChanged the same way as a tap on the box.
				holder.checkBox.setChecked(!holder.checkBox.isChecked());
			}
		});

		FileItem fileItem = new FileItem(new File(item.path), context);
		// Setting the type icon first replaces any image left from the item this recycled view
		// showed before.
		holder.photo.setImageDrawable(fileItem.getIcon());

		ThumbnailLoader.displayFile(fileItem, holder.photo);
		// Membership is read from SelectionManager on every bind, so a recycled view shows this
		// item's checked state and not that of its previous item.
		holder.checkBox.setCheckedProgrammatically(SelectionManager.getSelectedItems().contains(item));

		holder.nameView.setText(fileItem.getName());
		holder.albumView.setText(fileItem.getDetail(context));
		holder.sizeView.setText(fileItem.getSizeText(context, false));
	}

	@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItemViewHolder((ItemViewHolder) holder, position);
	}

	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	public interface ItemListener {
		void onItemClick(View view, int position);

		void onItemCheckChanged(View view, int position, boolean isChecked);
	}

	class ItemViewHolder extends RecyclerView.ViewHolder {

		View itemView;
		AppCompatImageView photo;
		EnhancedCheckBox checkBox;
		TextView nameView;
		TextView sizeView;
		TextView albumView;

		public ItemViewHolder(View itemView) {
			super(itemView);

			this.itemView = itemView;
			photo = itemView.findViewById(R.id.ivPhoto);
			checkBox = itemView.findViewById(android.support.design.R.id.checkbox);
			nameView = itemView.findViewById(R.id.txtName);
			sizeView = itemView.findViewById(R.id.txtSize);
			albumView = itemView.findViewById(R.id.txtAlbumName);

			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					// getAdapterPosition gives the row's position at the moment of the event, not
					// the position it was bound at.
					listener.onItemCheckChanged(compoundButton, getAdapterPosition(), b);
				}
			});
		}
	}
}
