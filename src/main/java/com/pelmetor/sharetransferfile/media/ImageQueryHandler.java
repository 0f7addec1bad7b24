/*
 * Loads image entries from the external MediaStore asynchronously. queryAll or queryByPath starts
 * an AsyncQueryHandler query with token 1. onQueryComplete copies path, size, display name and
 * modified date from each row into a MediaItem tagged as an image, then passes the list to the
 * ImageCallback supplied at construction.
 */
package com.pelmetor.sharetransferfile.media;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.guo.duoduo.transfer.model.MediaItem;

import java.util.ArrayList;

public class ImageQueryHandler extends AsyncQueryHandler {

	private static final String TAG = "ImageQueryHandler";
	/**
	 * Set in the constructor and invoked once per completed query, on the thread that created the
	 * handler.
	 */
	ImageCallback callback;

	public interface ImageCallback {
		void onImagesLoaded(ArrayList<MediaItem> images);
	}

	public ImageQueryHandler(ContentResolver cr,
								   ImageCallback callback) {
		super(cr);
		this.callback = callback;
	}

	/**
	 * 异步查询，查询完成后回调此方法
	 * Calls the callback to pass back the result of the query.
	 */
	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor c) {
		super.onQueryComplete(token, cookie, c);
		ArrayList<MediaItem> images = new ArrayList<>();
		// A null cursor and an empty cursor both skip the loop, so the callback still gets called,
		// with an empty list.
		if (c != null && c.getCount() >= 1) {
			while (c.moveToNext()) {
				int dataIndex = c
						.getColumnIndex(MediaStore.Images.Media.DATA);
				int idIndex = c
						.getColumnIndex(MediaStore.Images.Media._ID);
				int titleIndex = c
						.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
				int sizeIndex = c
						.getColumnIndex(MediaStore.Images.Media.SIZE);
				int date_modifiedIndex = c
						.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);


				// The id is read only for the log line; the item is keyed by its path.
				int id = c.getInt(idIndex);
				String data = c.getString(dataIndex);
				long size = c.getLong(sizeIndex);
				String title = c.getString(titleIndex);
				String date_modified = c.getString(date_modifiedIndex);
				Log.d(TAG, "ID: " + id + " data: " + data);
				MediaItem i = new MediaItem();
				i.setPath(data);
				i.setSize(size);
				i.setName(title);
				i.setDate(date_modified);
				// 1 marks an image
				i.setType(1);
				images.add(i);

			}

		}
		// Closed after all rows are copied, because the cursor passed to onQueryComplete belongs
		// to this method to release.
		if (c != null) c.close();
		callback.onImagesLoaded(images);
	}

	/**
	 * 异步删除完成后的回调函数
	 */
	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {
		super.onDeleteComplete(token, cookie, result);
	}

	/**
	 * 异步插入完成后的回调函数
	 */
	@Override
	protected void onInsertComplete(int token, Object cookie, Uri uri) {
		super.onInsertComplete(token, cookie, uri);
	}

	/**
	 * 异步更新完成后的回调函数
	 */
	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {
		super.onUpdateComplete(token, cookie, result);
	}

	/**
	 * query with mPath as input parameter
	 *
	 * @param mPath
	 */
	public void queryByPath(String mPath) {
		// Finds images whose DATA path contains mPath anywhere; for mPath "DCIM" the bound
		// argument becomes "%DCIM%". The ? placeholder keeps mPath out of the SQL text itself.
		// Results are sorted by DATE_MODIFIED descending, newest first.
		String[] projection = { MediaStore.Images.Media.DATE_MODIFIED,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID };

		String filter_condition = MediaStore.Images.Media.DATA + " LIKE ? ";
		String[] filter_args = new String[] { '%' + mPath + '%' };
		String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
		startQuery(1, null, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, filter_condition, filter_args, sortOrder);
	}

	/**
	 * Query batch all images in external storage
	 */
	public void queryAll() {
		// No selection, so every image row in external storage comes back, newest-modified first.
		String[] projection = { MediaStore.Images.Media.DATE_MODIFIED,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID };
		String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
		startQuery(1, null, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, sortOrder);

	}
}
