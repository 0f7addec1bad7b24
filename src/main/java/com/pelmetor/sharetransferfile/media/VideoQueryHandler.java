/*
 * Loads video entries from the external MediaStore through AsyncQueryHandler. queryAll or
 * queryByPath starts a token-1 query. onQueryComplete turns each row into a MediaItem with path,
 * size, display name, modified date and duration, tagged as video, then hands the list to the
 * VideoCallback from the constructor. Every completed query ends in one callback call, even when
 * the cursor is null or empty.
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

public class VideoQueryHandler extends AsyncQueryHandler {
	private static final String TAG = "VideoQueryHandler";
	/**
	 * Set in the constructor; onQueryComplete calls it after each query, on the handler's own
	 * thread.
	 */
	VideoCallback callback;

	public interface VideoCallback {
		void onVideosLoaded(ArrayList<MediaItem> videos);
	}

	/**
	 * AsyncQueryHandler runs queries on a worker thread and posts results back to the thread that
	 * built this object, which must therefore have a Looper.
	 */
	public VideoQueryHandler(ContentResolver cr,
							 VideoCallback callback) {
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
		Log.d(TAG, "onQueryComplete: ");
		// An empty starting list makes a null or empty cursor reach the callback as an empty list.
		ArrayList<MediaItem> videos = new ArrayList<MediaItem>();
		if(c==null){
			Log.d(TAG, "onQueryComplete: null");
		}else if(c.getCount()<1){
			Log.d(TAG, "onQueryComplete: <1");
		}else {
			Log.d(TAG, "onQueryComplete: " + c.getCount());
			// Column indexes depend on the projection in queryByPath and queryAll; a column
			// missing there makes getColumnIndex return -1.
			while (c.moveToNext()) {
				int dataIndex = c.getColumnIndex(MediaStore.Video.Media.DATA);
				int idIndex = c.getColumnIndex(MediaStore.Video.Media._ID);
				int titleIndex = c
						.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
				int sizeIndex = c.getColumnIndex(MediaStore.Video.Media.SIZE);
				int date_modifiedIndex = c
						.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);

				int durationIndex = c
						.getColumnIndex(MediaStore.Video.Media.DURATION);

				int id = c.getInt(idIndex);
				String data = c.getString(dataIndex);
				long size = c.getLong(sizeIndex);
				String title = c.getString(titleIndex);
				String date_modified = c.getString(date_modifiedIndex);
				// DURATION is read as a string and stored as-is on the item.
				String duration = c.getString(durationIndex);
				Log.d(TAG, "ID: " + id + " data: " + data);
				MediaItem v = new MediaItem();
				v.setPath(data);
				v.setSize(size);
				v.setName(title);
				v.setDate(date_modified);
				v.setDuration(duration);

				// 2 marks a video
				v.setType(2);

				videos.add(v);

			}
		}
		// The cursor given to onQueryComplete is released here once its rows are copied.
		if (c != null) c.close();
		callback.onVideosLoaded(videos);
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
		// Matches videos whose path contains mPath: for mPath "Movies" the argument is "%Movies%",
		// so /sdcard/Movies/x.mp4 matches. A % or _ inside mPath is also treated as a wildcard.
		// Sorted newest-modified first.
		String[] projection = { MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.DATE_MODIFIED,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA,
				MediaStore.Video.Media._ID };

		String filter_condition = MediaStore.Video.Media.DATA + " LIKE ? ";
		String[] filter_args = new String[] { '%' + mPath + '%' };
		String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
		startQuery(1, null, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				projection, filter_condition, filter_args, sortOrder);
	}

	/**
	 * Query batch all video in external storage
	 */
	public void queryAll() {
		// Unfiltered version of queryByPath: the same columns and order, covering every video in
		// external storage.
		String[] projection = { MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.DATE_MODIFIED,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA,
				MediaStore.Video.Media._ID };
		String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
		startQuery(1, null, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, sortOrder);

	}
}
