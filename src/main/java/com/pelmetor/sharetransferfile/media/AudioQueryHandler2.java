/*
 * Loads audio entries from the external MediaStore without blocking the caller. queryAll or
 * queryByPath starts a query through AsyncQueryHandler, and onQueryComplete turns the returned
 * rows into MediaItem objects. It then hands the whole list to the AudioCallback given at
 * construction. Both query methods use token 1 and a null cookie, and onQueryComplete reads
 * neither, so every finished query goes to the same callback.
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

public class AudioQueryHandler2 extends AsyncQueryHandler {
	private static final String TAG = "AudioQueryHandler2";
	/**
	 * Receiver of every finished query's list; set once in the constructor and called at the end
	 * of onQueryComplete.
	 */
	AudioCallback callback;

	public interface AudioCallback {
		void onAudiosLoaded(ArrayList<MediaItem> audios);
	}

	/**
	 * The ContentResolver goes to AsyncQueryHandler, which runs each query on its worker thread
	 * and calls onQueryComplete back on the thread that created this handler, so that thread needs
	 * a Looper.
	 */
	public AudioQueryHandler2(ContentResolver cr,
							  AudioCallback callback) {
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
		// Starting with an empty list means a null cursor or a cursor with no rows still reaches
		// the callback, as an empty list rather than null.
		ArrayList<MediaItem> audios = new ArrayList<MediaItem>();
		if(c==null){
			Log.d(TAG, "onQueryComplete: null");
		}else if(c.getCount()<1){
			Log.d(TAG, "onQueryComplete: <1");
		}else {
			Log.d(TAG, "onQueryComplete: " + c.getCount());
			// moveToNext starts before the first row, so each row is visited once; the columns
			// looked up below must all be in the projection built by queryByPath or queryAll, or
			// getColumnIndex returns -1.
			while (c.moveToNext()) {
				int dataIndex = c.getColumnIndex(MediaStore.Audio.Media.DATA);
				int idIndex = c.getColumnIndex(MediaStore.Audio.Media._ID);
				int titleIndex = c
						.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
				int sizeIndex = c.getColumnIndex(MediaStore.Audio.Media.SIZE);
				int date_modifiedIndex = c
						.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);

				int durationIndex = c
						.getColumnIndex(MediaStore.Audio.Media.DURATION);
				int albumIndex = c
						.getColumnIndex(MediaStore.Audio.Media.ALBUM);

				int id = c.getInt(idIndex);
				String data = c.getString(dataIndex);
				long size = c.getLong(sizeIndex);
				String title = c.getString(titleIndex);
				String date_modified = c.getString(date_modifiedIndex);
				String duration = c.getString(durationIndex);
				String album = c.getString(albumIndex);
				Log.d(TAG, "ID: " + id + " data: " + data);
				MediaItem ad = new MediaItem();
				ad.setPath(data);
				ad.setSize(size);
				ad.setName(title);
				ad.setDate(date_modified);
				ad.setDuration(duration);
				ad.setAlbum(album);

				// 3 marks an audio file
				ad.setType(3);

				audios.add(ad);

			}

		}
		// The cursor handed to onQueryComplete has to be closed by this code; closing it after the
		// loop means the callback receives only copied values.
		if (c != null) c.close();
		callback.onAudiosLoaded(audios);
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
		// The argument is wrapped in % on both sides, so any audio whose path contains mPath
		// matches: for mPath "Music" the bound value is "%Music%", matching both
		// /sdcard/Music/a.mp3 and /sdcard/Old Music/b.mp3. A % or _ inside mPath also acts as a
		// LIKE wildcard. Rows come back newest-modified first.
		String[] projection = { MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.DATE_MODIFIED,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media._ID };

		String filter_condition = MediaStore.Audio.Media.DATA + " LIKE ? ";
		String[] filter_args = new String[] { '%' + mPath + '%' };
		String sortOrder = MediaStore.Audio.Media.DATE_MODIFIED + " DESC";
		startQuery(1, null, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				projection, filter_condition, filter_args, sortOrder);
	}

	/**
	 * Query batch all Audio in external storage
	 */
	public void queryAll() {
		// Same columns and order as queryByPath but with no selection, so every audio row in
		// external storage is returned.
		String[] projection = { MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.DATE_MODIFIED,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media._ID };
		String sortOrder = MediaStore.Audio.Media.DATE_MODIFIED + " DESC";
		startQuery(1, null, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, sortOrder);

	}

}
