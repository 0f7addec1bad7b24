/*
 * Like the date-modified task, reads all images from the external MediaStore on a background
 * thread and delivers a MediaItem list to a ListCallback on the main thread. Here rows are ordered
 * by DATE_TAKEN, newest first, and each item's date is the date-taken value. loadImages runs the
 * query and closes the cursor after readCursor has copied the rows. onPostExecute forwards the
 * list through deliverResult.
 */
package com.pelmetor.sharetransferfile.media;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.sharetransferfile.media.callback.ListCallback;
import com.pelmetor.sharetransferfile.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class ImageTaskByDateTaken extends AsyncTask<Void, Void, List<MediaItem>> {
	private static final String TAG = "ImageTaskByDateTaken";

	private final Context context;
	/**
	 * Optional; when null the loaded list is simply not delivered.
	 */
	private final ListCallback<MediaItem> listener;

	public ImageTaskByDateTaken(ListCallback<MediaItem> callback, Context context) {
		this.listener = callback;
		this.context = context;
	}

	/**
	 * Background entry point; the synchronous query in loadImages must not run on the main thread.
	 */
	@Override
	protected List<MediaItem> doInBackground(Void... params) {
		return loadImages(params);
	}

	/**
	 * Gives an empty list if the query returns no cursor; otherwise the list readCursor builds, in
	 * DATE_TAKEN DESC order.
	 */
	protected List<MediaItem> loadImages(Void... params) {
		ContentResolver cr = context.getContentResolver();
		List<MediaItem> data = new ArrayList<>();

		String[] projection = new String[]{
				MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.TITLE,
				MediaStore.Images.ImageColumns.DISPLAY_NAME,
				MediaStore.Images.ImageColumns.WIDTH,
				MediaStore.Images.ImageColumns.HEIGHT,
				MediaStore.Images.ImageColumns.ORIENTATION,
				MediaStore.Images.ImageColumns.LATITUDE,
				MediaStore.Images.ImageColumns.LONGITUDE,
				MediaStore.Images.ImageColumns.DATE_TAKEN,
				MediaStore.Images.ImageColumns.DATE_ADDED,
				MediaStore.Images.ImageColumns.DATE_MODIFIED,
				MediaStore.Images.ImageColumns.SIZE,
				MediaStore.Images.ImageColumns.IS_PRIVATE
		};

		String selection = null;
		String[] selectionArgs = new String[] { '%' + "/DCIM/" + '%' };
		String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";

		// The selection is null, so no rows are filtered out and all external images are returned;
		// only the sort column differs from the date-modified task.
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, sortOrder);
		if(cursor!=null){
			data = readCursor(cursor);
			// Released after readCursor finishes, since every needed value has already been copied
			// into the items.
			cursor.close();
		}
		return data;
	}

	/**
	 * Runs on the main thread once loadImages has returned.
	 */
	@Override
	protected void onPostExecute(List<MediaItem> result) {
		deliverResult(result);
	}

	/**
	 * Kept separate so a subclass can change how the result is handed on; a null listener means
	 * nothing is called.
	 */
	protected void deliverResult(List<MediaItem> items) {
		super.onPostExecute(items);
		if (listener != null) {
			listener.onLoaded(items);
		}
	}

	/**
	 * Walks the cursor from its current position to the end, reading each column by name, so every
	 * column named here must be in the loadImages projection. The caller closes the cursor
	 * afterwards. The row counter starts at 1 for the log line.
	 */
	@SuppressLint("InlinedApi")
	public ArrayList<MediaItem> readCursor(Cursor cursor) {
		ArrayList<MediaItem> items = new ArrayList<>();
		int numberOfIds = cursor.getCount();
		Log.i(TAG, "count: " + numberOfIds);
		int i = 0;
		while (cursor.moveToNext()) {
			String data              = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
			long id                  = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
			String display_name      = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
			int orientation       = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
			float lantitude         = cursor.getFloat(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE));
			float longitude         = cursor.getFloat(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE));
			String date_taken        = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
			String date_added        = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
			String date_modified     = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED));
			long size              = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
			int is_private        = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.IS_PRIVATE));
			int width             = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH));
			int height            = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
			i++;
			Log.i(TAG, i + ". display_name: " + display_name + ", data: " + data + ", orientation: " + orientation + ", lantitude: " + lantitude + ", longitude: " + longitude + ", date_taken: " + date_taken + ", date_added: " + date_added + ", date_modified: " + date_modified + ", width: " + width + ", height: " + height + ", size: " + size + ", is_private: " + is_private + ", id: " + id);

			MediaItem item = new MediaItem();
			item.setPath(data);
			item.setSize(size);
			item.setName(DeviceInfo.formatName(display_name));
			// The item's date comes from DATE_TAKEN, read as a string, which matches the sort
			// order used by the query.
			item.setDate(date_taken);

			items.add(item);
		}
		return items;
	}
}
