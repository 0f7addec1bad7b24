/*
 * Runs MediaStore queries on the external files table through AsyncQueryHandler and turns the rows
 * into MediaItem lists. There are starters for archives, APKs, documents, downloads, large files
 * and recent files. Each starter picks a projection, a filter and an order, and tags the query
 * with a token from 1 to 6. onQueryComplete uses that token to set each item's type, to cap the
 * count and to decide whether to re-sort. Rows with no path are dropped, and so are hidden files
 * unless the setting allows them. Results reach MediaQueryCallback once per query, sorted by the
 * saved sort setting except for recent files.
 */
package com.pelmetor.sharetransferfile.media;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.sharetransferfile.util.FilePathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MediaQueryHandler extends AsyncQueryHandler {
	public static final String APK_FILTER = "(mime_type=='application/vnd.android.package-archive')";
	private static final String TAG = "MediaQueryHandler";

	MediaQueryCallback callback;
	Context context;

	String[] archiveExtensions = FilePathUtils.ARCHIVE_EXTENSIONS;
	String[] docExtensions = FilePathUtils.DOCUMENT_EXTENSIONS;

	public MediaQueryHandler(Context context, ContentResolver contentResolver, MediaQueryCallback callback) {
		super(contentResolver);
		this.callback = callback;
		this.context = context;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		super.onQueryComplete(token, cookie, cursor);

		ArrayList<MediaItem> items = new ArrayList<>();


		// Read once per result, so a changed setting applies from the next completed query on.
		boolean showHiddenfiles = com.pelmetor.filemanager.android.fragment.SettingsFragment.isShowHiddenFiles(context);
		if (cursor != null && cursor.getCount() > 0) {
			// moveToFirst is false on an empty cursor, so the do-while body never runs without a
			// current row.
			if (cursor.moveToFirst()) {
				do {
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));

					// In a do-while, continue jumps to the moveToNext condition, so a skipped row
					// still advances the cursor.
					if (path == null) continue;

					File file = new File(path);

					// On Android's Unix-style file system, isHidden is true for names beginning
					// with a dot.
					if (!showHiddenfiles && file.isHidden()) continue;

					int dataColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
					int idColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
					int titleColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
					int sizeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
					int dateColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);

					MediaItem mediaItem = new MediaItem();

					int id = cursor.getInt(idColumn);

					// getColumnIndex returns -1 for a column absent from the projection, so each
					// field below is set only when the starter asked for it.
					if (dataColumn != -1) {
						String data = cursor.getString(dataColumn);
						Log.d(TAG, "ID: " + id + " data: " + data);
						mediaItem.setPath(data);
					}

					if (sizeColumn != -1) {
						String size = cursor.getString(sizeColumn);

						Log.d(TAG, "onQueryComplete: " + size);

						// Size arrives as text. Long.parseLong throws NumberFormatException on
						// null as well as on non-numbers, so such a row keeps the item's default
						// size instead of failing the whole list.
						try {
							mediaItem.setSize(Long.parseLong(size));
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
						}
					}

					if (titleColumn != -1) {
						mediaItem.setName(cursor.getString(titleColumn));
					}

					if (dateColumn != -1) {
						mediaItem.setDateModified(cursor.getString(dateColumn));
					}

					// Tokens 1, 2 and 3 come from queryArchives, queryApks and queryDocuments,
					// whose filters already select one kind. These rows get types 6, 4 and 5
					// without a path check.
					if (token == 1) {
						mediaItem.setType(6);
					} else if (token == 2) {
						mediaItem.setType(4);
					} else if (token == 3) {
						mediaItem.setType(5);
					} else if (token == 4 || token == 5 || token == 6) {
						if (FilePathUtils.isVideo(file.getAbsolutePath())) {
							mediaItem.setType(2);
						} else if (FilePathUtils.isImage(file.getAbsolutePath())) {
							mediaItem.setType(1);
						} else if (FilePathUtils.isAudio(file.getAbsolutePath())) {
							mediaItem.setType(3);
						} else if (FilePathUtils.isApk(file.getAbsolutePath())) {
							mediaItem.setType(4);
						} else if (FilePathUtils.isExtension(file.getAbsolutePath(), docExtensions)) {
							mediaItem.setType(5);
						} else if (FilePathUtils.isExtension(file.getAbsolutePath(), archiveExtensions)) {
							mediaItem.setType(6);
						} else {
							mediaItem.setType(0);
						}
					}

					// Recent files keep only regular, visible files and stop at 100. The cursor
					// runs newest first, so these are the 100 most recently modified.
					if (token == 6) {
						if (file.isFile() && !file.isHidden()) {
							items.add(mediaItem);
						}
						if (items.size() == 100) break;
					} else {
						items.add(mediaItem);
					}

					// Large files arrive largest first, so stopping at 10 kept rows keeps the ten
					// largest, which are then re-sorted below.
					if (token == 5 && items.size() == 10) {
						break;
					}
				} while (cursor.moveToNext());
			}
		}
		if (cursor != null) cursor.close();

		int sortBy = com.pelmetor.filemanager.android.fragment.SettingsFragment.getSortMode(context);
		boolean sortOrder = com.pelmetor.filemanager.android.fragment.SettingsFragment.isSortAscending(context);

		// Recent files skip this and stay newest first, as the query ordered them; every other
		// token follows the sort mode and direction saved in SettingsFragment.
		if (token != 6) Collections.sort(items, FileComparators.createComparator(sortBy, sortOrder));

		// Also runs when the cursor was null or empty, passing an empty list.
		callback.onFilesLoaded(items);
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
	public void queryLargeFiles() {
		String[] projection = {
				MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns._ID,
				MediaStore.Files.FileColumns.DISPLAY_NAME,
				MediaStore.Files.FileColumns.SIZE,
				MediaStore.Files.FileColumns.DATE_MODIFIED};

		String[] selectionArgs = new String[]{"%" + "/Download/" + "%"};
		Uri uri = MediaStore.Files.getContentUri("external");
		// No selection is passed, so every file in the external table is read; only the 10-item
		// cap in onQueryComplete limits the result.
		startQuery(5, null, uri, projection, null, null, MediaStore.Files.FileColumns.SIZE + " DESC");
	}

	public void queryRecentFiles() {
		String[] projection = {
				MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns._ID,
				MediaStore.Files.FileColumns.DISPLAY_NAME,
				MediaStore.Files.FileColumns.SIZE,
				MediaStore.Files.FileColumns.DATE_MODIFIED};

		String[] selectionArgs = new String[]{"%" + "/Download/" + "%"};
		Uri uri = MediaStore.Files.getContentUri("external");
		// Every external file, newest modified first; onQueryComplete keeps the first 100 regular,
		// visible ones.
		startQuery(6, null, uri, projection, null, null, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
	}

	public void queryArchives() {

		String where = "";
		String[] selectionArgs = new String[archiveExtensions.length];

		// With n extensions this builds n OR-joined "_data LIKE ?" terms and n arguments of %
		// followed by the extension, so a path matches when it ends with any one of them. Two
		// extensions give "_data LIKE ?  OR _data LIKE ? ".
		for (int i = 0; i < archiveExtensions.length; i++) {
			where += i == 0 ? MediaStore.Files.FileColumns.DATA + " LIKE ? " :
					" OR " + MediaStore.Files.FileColumns.DATA + " LIKE ? ";
			selectionArgs[i] = "%" + archiveExtensions[i];
		}

		String[] projection = {
				MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns._ID,
				MediaStore.Files.FileColumns.DISPLAY_NAME,
				MediaStore.Files.FileColumns.SIZE,
				MediaStore.Files.FileColumns.DATE_MODIFIED};

		Uri uri = MediaStore.Files.getContentUri("external");
		// Token 1 makes onQueryComplete type every row as 6; rows come largest first.
		startQuery(1, null, uri, projection, where, selectionArgs, MediaStore.Files.FileColumns.SIZE + " DESC");
	}

	public void queryApks() {

		String[] apks = FilePathUtils.APK_EXTENSIONS;
		String where = "";
		String[] selectionArgs = new String[apks.length];

		for (int i = 0; i < apks.length; i++) {
			where += i == 0 ? MediaStore.Files.FileColumns.DATA + " LIKE ? " :
					" OR " + MediaStore.Files.FileColumns.DATA + " LIKE ? ";
			selectionArgs[i] = "%" + apks[i];
		}

		Log.d(TAG, "startApks: " + where);
		Log.d(TAG, "startApks: " + selectionArgs.toString());

		String[] projection = {
				MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns._ID,
				MediaStore.Files.FileColumns.DISPLAY_NAME,
				MediaStore.Files.FileColumns.SIZE,
				MediaStore.Files.FileColumns.DATE_MODIFIED,
				MediaStore.Files.FileColumns.MIME_TYPE};

		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("text/plain");
		String[] mimeTypeArgs = new String[]{"application/vnd.android.package-archive"};
		Uri uri = MediaStore.Files.getContentUri("external");
		// Only the path-suffix filter is passed, and token 2 types every row as 4.
		startQuery(2, null, uri, projection, where, selectionArgs, MediaStore.Files.FileColumns.SIZE + " DESC");
	}

	public void queryDocuments() {
		String[] projection = {
				MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns._ID,
				MediaStore.Files.FileColumns.DISPLAY_NAME,
				MediaStore.Files.FileColumns.SIZE,
				MediaStore.Files.FileColumns.DATE_MODIFIED};
		String where = "";
		String[] selectionArgs = new String[docExtensions.length];

		for (int i = 0; i < docExtensions.length; i++) {
			where += i == 0 ? MediaStore.Files.FileColumns.DATA + " LIKE ? " :
					" OR " + MediaStore.Files.FileColumns.DATA + " LIKE ? ";
			selectionArgs[i] = "%" + docExtensions[i];
		}

		Uri uri = MediaStore.Files.getContentUri("external");
		// Token 3 types every row as 5.
		startQuery(3, null, uri, projection, where, selectionArgs, MediaStore.Files.FileColumns.SIZE + " DESC");
	}

	public void queryDownloads() {

		String[] projection = {
				MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns._ID,
				MediaStore.Files.FileColumns.DISPLAY_NAME,
				MediaStore.Files.FileColumns.SIZE,
				MediaStore.Files.FileColumns.DATE_MODIFIED};

		String where = MediaStore.Files.FileColumns.DATA + " LIKE ? ";
		// Matches any path that contains a /Download/ directory at any depth; token 4 has each
		// row's type inferred from its path.
		String[] selectionArgs = new String[]{"%" + "/Download/" + "%"};
		Uri uri = MediaStore.Files.getContentUri("external");
		startQuery(4, null, uri, projection, where, selectionArgs, MediaStore.Files.FileColumns.SIZE + " DESC");
	}

	public interface MediaQueryCallback {
		void onFilesLoaded(ArrayList<MediaItem> items);
	}
}
