/*
 * Loads audio rows from MediaStore's external audio table through AsyncQueryHandler and returns
 * them as MediaItem objects. Either starter begins a query ordered newest-modified first: one for
 * all audio, the other for audio whose path contains a given text. onQueryComplete turns each
 * cursor row into a MediaItem of type 3, closes the cursor and passes the list to
 * AudioQueryCallback. The callback runs once per completed query, with an empty list when the
 * cursor is null or has no rows.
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

public class AudioQueryHandler extends AsyncQueryHandler {
	private static final String TAG = "AudioQueryHandler";
	AudioQueryCallback callback;

	public AudioQueryHandler(ContentResolver contentResolver, AudioQueryCallback callback) {
		super(contentResolver);
		this.callback = callback;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		super.onQueryComplete(token, cookie, cursor);

		ArrayList<MediaItem> items = new ArrayList<>();

		Log.d(TAG, "onQueryComplete: ");

		if (cursor == null) {
			Log.d(TAG, "onQueryComplete: null");
		} else if (cursor.getCount() < 1) {
			Log.d(TAG, "onQueryComplete: <1");
		} else {
			Log.d(TAG, "onQueryComplete: " + cursor.getCount());

			// A fresh cursor sits before the first row, so the first moveToNext lands on row 0 and
			// the loop ends after the last row.
			while (cursor.moveToNext()) {
				int dataColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
				int idColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
				int titleColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
				int sizeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
				int dateColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
				// DURATION and ALBUM are columns of the audio table; they are readable here
				// because both starters include them in the projection.
				int durationColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
				int albumColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);

				int id = cursor.getInt(idColumn);
				String data = cursor.getString(dataColumn);
				long size = cursor.getLong(sizeColumn);
				String title = cursor.getString(titleColumn);
				String modified = cursor.getString(dateColumn);
				String duration = cursor.getString(durationColumn);
				String album = cursor.getString(albumColumn);

				Log.d(TAG, "ID: " + id + " data: " + data);

				MediaItem audioItem = new MediaItem();
				audioItem.setPath(data);
				// getLong gives 0 for a null or non-numeric size.
				audioItem.setSize(size);
				audioItem.setName(title);
				audioItem.setDateModified(modified);
				audioItem.setDuration(duration);
				audioItem.setAlbum(album);
				// Type 3 is the same value MediaQueryHandler gives to paths that
				// FilePathUtils.isAudio accepts.
				audioItem.setType(3);

				items.add(audioItem);
			}
		}
		// Closed after every row has been read; the callback receives only the built list, never
		// the cursor.
		if (cursor != null) cursor.close();

		callback.onAudioLoaded(items);
	}

	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {
		super.onDeleteComplete(token, cookie, result);
	}

	@Override
	protected void onInsertComplete(int token, Object cookie, Uri uri) {
		super.onInsertComplete(token, cookie, uri);
	}

	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {
		super.onUpdateComplete(token, cookie, result);
	}

	/// PUBLIC STARTERS
	public void queryAllAudio() {

		String[] projection = {MediaStore.Audio.AudioColumns.ALBUM,
				MediaStore.Audio.AudioColumns.DURATION,
				MediaStore.Files.FileColumns.DATE_MODIFIED,
				MediaStore.Files.FileColumns.DISPLAY_NAME,
				MediaStore.Files.FileColumns.SIZE,
				MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns._ID
		};

		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Token 1 and a null cookie; onQueryComplete reads neither, so both starters share one
		// result path.
		startQuery(1, null, uri, projection, null, null, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
	}

	public void queryAudioByPath(String fileName) {
		String[] projection = {MediaStore.Audio.AudioColumns.ALBUM,
				MediaStore.Audio.AudioColumns.DURATION,
				MediaStore.Files.FileColumns.DATE_MODIFIED,
				MediaStore.Files.FileColumns.DISPLAY_NAME,
				MediaStore.Files.FileColumns.SIZE,
				MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns._ID};

		String where = MediaStore.Files.FileColumns.DATA + " LIKE ? ";
		// Wrapping the text in % lets it match anywhere in the path, so "song" matches
		// "/Music/my_song.mp3". A % or _ inside fileName acts as a LIKE wildcard.
		String[] selectionArgs = new String[]{"%" + fileName + "%"};
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		startQuery(1, null, uri, projection, where, selectionArgs, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
	}

	public interface AudioQueryCallback {
		void onAudioLoaded(ArrayList<MediaItem> items);
	}

}
