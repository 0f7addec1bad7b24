/*
 * Runs the app's media query handlers and the image task against FakeMediaStore, whose rows each
 * test adds with column, value pairs. No PostedQueries shadow is configured, so by
 * FakeMediaStore's note the handlers' callbacks have already run when each assertion reads the
 * collected items.
 */
package com.pelmetor.sharetransferfile.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelmetor.TestSupport;
import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.sharetransferfile.activities.send.SendScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Edge cases of the media queries. */
@RunWith(RobolectricTestRunner.class)
public class MediaQueriesTest {
    private FakeMediaStore store;

    @Before
    public void setUp() {
        TestSupport.reset();
        // A fresh provider per test, whose onCreate makes a new in-memory table, so each test
        // starts with no rows.
        store = FakeMediaStore.install();
    }

    /** queryAudioByPath reads ALBUM, so its projection must hold it. */
    @Test
    public void audioByPathCarriesTheAlbum() throws Exception {
        // Only a.mp3 lies under "/Music/", so exactly one item comes back, carrying that row's
        // album and the duration that add stored as the text "2000".
        store.add(SendScreens.file("Music/a.mp3", 10), 100, "album", "Hits", "duration", 2000)
                .add(SendScreens.file("Podcasts/b.mp3", 10), 200, "album", "Talk", "duration", 3000);
        final List<MediaItem> found = new ArrayList<>();
        new AudioQueryHandler(RuntimeEnvironment.getApplication().getContentResolver(), new AudioQueryHandler.AudioQueryCallback() {
            @Override
            public void onAudioLoaded(ArrayList<MediaItem> items) {
                found.addAll(items);
            }
        }).queryAudioByPath("/Music/");
        assertEquals(1, found.size());
        assertEquals("Hits", found.get(0).getAlbum());
        assertEquals("2000", found.get(0).getDuration());
    }

    /** A row whose size is not filled in yet is still listed, with size 0. */
    @Test
    public void rowsWithoutSizeAreListed() throws Exception {
        // add puts the extra pairs after _size, so "" replaces the file's length in that column.
        store.add(SendScreens.file("Music/a.mp3", 10), 100, "_size", "")
                .add(SendScreens.file("Movies/b.mp4", 10), 100, "_size", "");
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        final List<MediaItem> found = new ArrayList<>();
        new AudioQueryHandler(cr, found::addAll).queryAllAudio();
        // Audio is queried first, so found.get(1) below is the mp4 row.
        new VideoQueryHandler(cr, found::addAll).queryAll();
        assertEquals(2, found.size());
        assertEquals(0, found.get(1).getSize());
    }

    /** Every handler closes the cursor it was handed once it has read it. */
    @Test
    public void handlersCloseTheirCursors() throws Exception {
        store.add(SendScreens.file("Music/a.mp3", 10), 100);
        Context app = RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();
        Cursor[] c = new Cursor[5];
        // The files URI has the path segment "file", which FakeMediaStore answers without a
        // media_type filter, so each of the five cursors holds the one row.
        for (int i = 0; i < c.length; i++) c[i] = cr.query(MediaStore.Files.getContentUri("external"), null, null, null, null);
        new AudioQueryHandler(cr, items -> { }).onQueryComplete(1, null, c[0]);
        new AudioQueryHandler2(cr, items -> { }).onQueryComplete(1, null, c[1]);
        new VideoQueryHandler(cr, items -> { }).onQueryComplete(1, null, c[2]);
        new ImageQueryHandler(cr, items -> { }).onQueryComplete(1, null, c[3]);
        new MediaQueryHandler(app, cr, items -> { }).onQueryComplete(4, null, c[4]);
        for (Cursor cursor : c) assertTrue(cursor.isClosed());
    }

    /** The task sorted by date_modified keeps date_modified, not the date taken. */
    @Test
    public void imagesByDateModifiedKeepThatDate() throws Exception {
        // The dates taken run the other way from date_modified (100 and 300), so an order by date
        // taken would put old.jpg first. new.jpg leading shows that date_modified decided the
        // order, newest first.
        store.add(SendScreens.file("DCIM/old.jpg", 10), 100, "datetaken", 900000)
                .add(SendScreens.file("DCIM/new.jpg", 10), 300, "datetaken", 100000);
        List<MediaItem> images = new ImageTaskByDateModified(null, RuntimeEnvironment.getApplication()).loadImages();
        // The expected name is "New.jpg" for the file new.jpg, so the item's name differs from the
        // file name in the case of its first letter.
        assertEquals("New.jpg", images.get(0).getName());
        assertEquals("300", images.get(0).getDate());
    }
}
