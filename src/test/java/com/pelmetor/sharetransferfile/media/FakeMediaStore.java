package com.pelmetor.sharetransferfile.media;

import android.content.AsyncQueryHandler;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: a "media" provider answering the app's MediaStore queries (images, video, audio,
 * files) from the rows a test adds, by running the app's projection, selection, arguments and
 * sort order over an in-memory SQLite table.
 * Use: {@code FakeMediaStore store = FakeMediaStore.install(); store.add(file, dateSeconds, "duration", 61000);}
 * With {@code @Config(shadows = FakeMediaStore.PostedQueries.class)} an AsyncQueryHandler delivers
 * its result later on its looper, as on a device (Robolectric's own shadow calls back at once,
 * before a fragment has its views); idle the main looper to get it.
 */
public class FakeMediaStore extends ContentProvider {
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "webp");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "wav", "ogg", "aac");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi");
    private SQLiteDatabase db;

    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " _size INTEGER, date_modified INTEGER, date_added INTEGER, datetaken INTEGER, mime_type TEXT,"
                + " media_type INTEGER, duration INTEGER, album TEXT, artist TEXT, width INTEGER, height INTEGER,"
                + " orientation INTEGER, latitude REAL, longitude REAL, isprivate INTEGER)");
        return true;
    }

    /**
     * Adds a row for a file: path, name, size and kind come from the file, date_modified is in
     * seconds; more = column, value pairs (duration, album, datetaken, ...).
     */
    public FakeMediaStore add(File file, long dateModified, Object... more) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        int type = IMAGE.contains(ext) ? 1 : AUDIO.contains(ext) ? 2 : VIDEO.contains(ext) ? 3 : 0;
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        v.put("_display_name", name);
        v.put("title", name);
        v.put("_size", file.length());
        v.put("date_modified", dateModified);
        v.put("date_added", dateModified);
        v.put("media_type", type);
        v.put("mime_type", type == 1 ? "image/" + ext : type == 2 ? "audio/" + ext : type == 3 ? "video/" + ext
                : "apk".equals(ext) ? "application/vnd.android.package-archive" : null);
        for (int i = 0; i + 1 < more.length; i += 2) {
            v.put((String) more[i], String.valueOf(more[i + 1]));
        }
        db.insert("files", null, v);
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("files");
        String kind = uri.getPathSegments().get(1);
        if (!"file".equals(kind)) {
            qb.appendWhere("media_type=" + ("images".equals(kind) ? 1 : "audio".equals(kind) ? 2 : 3));
        }
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /** Queries run at once; onQueryComplete comes later on the handler's looper. */
    @Implements(AsyncQueryHandler.class)
    public static class PostedQueries {
        @RealObject
        private AsyncQueryHandler real;
        private ContentResolver resolver;
        private Looper looper;

        @Implementation
        protected void __constructor__(ContentResolver cr) {
            resolver = cr;
            looper = Looper.myLooper();
        }

        @Implementation
        protected void startQuery(final int token, final Object cookie, Uri uri, String[] projection,
                                  String selection, String[] selectionArgs, String orderBy) {
            final Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, orderBy);
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    ReflectionHelpers.callInstanceMethod(AsyncQueryHandler.class, real, "onQueryComplete",
                            ClassParameter.from(int.class, token), ClassParameter.from(Object.class, cookie),
                            ClassParameter.from(Cursor.class, cursor));
                }
            });
        }
    }
}
