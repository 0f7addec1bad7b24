/*
 * Drives the Received files screens under Robolectric. Each test writes zero-filled files into the
 * receive folder, walks from the hub through ReceivedActivity to one category screen, then checks
 * the rows the RecyclerView binds and the ACTION_VIEW intent that a tap starts. openCategory and
 * next chain the screens by taking each started intent and building its activity from it, so each
 * screen gets the same extras a real launch would carry. Media metadata comes from
 * ShadowMediaMetadataRetriever entries that are registered before the screen opens, because the
 * rows read it while binding.
 */
package com.pelmetor.sharetransferfile.activities.received_files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelmetor.TestSupport;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.activities.MainActivity;
import com.pelmetor.sharetransferfile.activities.received_files.files.ReceivedFilesActivity;
import com.util.file.FileSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

/** The share hub's Received files screens over files placed in the receive folder. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedFilesTest {

    /**
     * The receive folder from TestSupport, fetched again before each test; every test writes its
     * files here before opening a screen.
     */
    private File dir;

    @Before
    public void setUp() {
        dir = TestSupport.receiveFolder();
    }

    /**
     * Makes the whole folder chain first, so nested folders such as a-folder need no separate
     * step; the content is size zero bytes, so only the length matters to the screens.
     */
    private static File write(File folder, String name, int size) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Hub -> Received files -> the category button; returns the category screen. */
    private static Activity openCategory(int buttonId) {
        MainActivity hub = Robolectric.setupActivity(MainActivity.class);
        hub.findViewById(R.id.ibtReceivedFile).performClick();
        Activity received = next(hub, ReceivedActivity.class);
        received.findViewById(buttonId).performClick();
        // The category screen must be started for a result with request code 0; peeking leaves
        // that intent queued, so next() can still take it and build the screen.
        assertEquals(0, shadowOf(received).peekNextStartedActivityForResult().requestCode);
        return next(received, null);
    }

    /**
     * Takes the next intent started by from, loads its target class by name and builds that
     * activity with the same intent so its extras arrive; a null expected skips the type check,
     * which suits category screens whose class depends on the button.
     */
    private static Activity next(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (expected != null) {
            assertEquals(expected, type);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling the main looper runs work the screen posted during setup, such as loading its
        // rows, before the caller reads any views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        // A RecyclerView has no child rows until it is measured and laid out, so every test reads
        // rows through this helper.
        RecyclerView list = activity.findViewById(R.id.recycler);
        TestSupport.layout(list);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertOpens(Activity activity, File file) {
        // Consumes the next started intent; comparing only the last path segment works for either
        // a file Uri or a content Uri, as long as it ends in the file name.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(file.getName(), view.getData().getLastPathSegment());
    }

    @Test
    public void appsListsReceivedApksWithNameAndSize() throws IOException {
        // 1572864 bytes is 1.5 × 1048576, so the size reads 1.50 MB; the expected text is
        // formatted with the default locale, so its decimal mark matches the screen's. notes.txt
        // must not appear among the apps.
        File apk = write(dir, "game.apk", 1572864);
        write(dir, "notes.txt", 10);
        Activity apps = openCategory(R.id.btnApps);
        RecyclerView list = list(apps);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("game.apk", text(list.getChildAt(0), R.id.txtName));
        assertEquals(String.format("%.2f MB", 1.5f), text(list.getChildAt(0), R.id.txtSize));
        list.getChildAt(0).performClick();
        assertOpens(apps, apk);
    }

    @Test
    public void filesBrowsesFoldersWithPathMenuAndBack() throws IOException {
        write(dir, "b.txt", 2048);
        File inner = write(new File(dir, "a-folder"), "inner.txt", 1);
        Activity files = openCategory(R.id.btnFiles);
        TextView path = files.findViewById(R.id.path);
        assertEquals(dir.getPath(), path.getText().toString());
        RecyclerView list = list(files);
        // Only the subfolder and b.txt are listed; the folder row comes first, and the file row
        // shows b.txt's 2048 bytes in FileSize's format.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("a-folder", text(list.getChildAt(0), R.id.name));
        assertEquals(FileSize.formatBytes(2048), text(list.getChildAt(1), R.id.size));

        list.getChildAt(0).performClick();
        list.getChildAt(0).performClick(); // tapped again before the new rows are laid out
        // After the double tap the screen must sit exactly one level down, in a-folder, not
        // deeper.
        assertEquals(inner.getParent(), path.getText().toString());
        // Rows are read again after a fresh layout, so index 0 is now inner.txt.
        list = list(files);
        list.getChildAt(0).performClick();
        assertOpens(files, inner);

        // Back from a subfolder returns to the parent folder and keeps the screen open.
        files.onBackPressed();
        assertEquals(dir.getPath(), path.getText().toString());
        assertFalse(files.isFinishing());

        // Tapping the path opens a popup whose Up item is visible even at the receive folder
        // itself; choosing Up moves above that folder.
        path.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(R.id.go_up).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.go_up));
        assertEquals(dir.getParent(), path.getText().toString());
        // A file outside shared storage opens through the FileProvider's device root.
        File outside = write(dir.getParentFile().getParentFile(), "outside.txt", 1);
        ((ReceivedFilesActivity) files).onClick(outside);
        // onClick is called directly with a file two levels above the receive folder, which the
        // listing never shows.
        assertOpens(files, outside);
        // Back from the folder reached through Up finishes the screen, unlike the earlier Back
        // from a-folder.
        files.onBackPressed();
        assertTrue(files.isFinishing());
    }

    @Test
    public void imagesShowAThreeColumnGrid() throws IOException {
        File photo = write(dir, "photo.jpg", 100);
        write(dir, "clip.mp4", 100);
        Activity images = openCategory(R.id.btnImages);
        RecyclerView list = list(images);
        // Images use a grid with three spans; clip.mp4 is left out, so only photo.jpg is listed.
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        assertOpens(images, photo);
    }

    @Test
    public void musicShowsTitleDurationAndAlbum() throws IOException {
        File song = write(dir, "song.mp3", 100);
        // Music rows look up metadata by the file's plain path, so the entries are keyed by
        // song.getPath().
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Blue");
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Sky");
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "185000");
        Activity music = openCategory(R.id.btnMusic);
        RecyclerView list = list(music);
        View row = list.getChildAt(0);
        // The row bound again after showing another song's cover: this song has none.
        Bitmap cover = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ((ImageView) row.findViewById(R.id.ivPhoto)).setImageBitmap(cover);
        // Rebinding position 0 over the stale bitmap must replace it; assertNotSame shows the
        // cover slot was reset and does not keep the earlier image.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), 0);
        assertNotSame(cover, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.ivPhoto)).getDrawable()).getBitmap());
        assertEquals("Blue", text(row, R.id.txtName));
        // 185000 ms is 3 min 5 s, shown with two-digit minutes and seconds as 03m 05s.
        assertEquals("03m 05s", text(row, R.id.txtSize));
        assertEquals("Sky", text(row, R.id.txtAlbumName));
        // In music rows the cover image is the tap target that opens the song.
        row.findViewById(R.id.ivPhoto).performClick();
        assertOpens(music, song);
    }

    @Test
    public void videosShowDurationAndSize() throws IOException {
        File clip = write(dir, "clip.mp4", 2048);
        // Video metadata is registered under the DataSource built from the app context and the
        // file's Uri, not under the plain path that the music test uses.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(clip)), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        Activity videos = openCategory(R.id.btnVideos);
        View row = list(videos).getChildAt(0);
        assertEquals("clip.mp4", text(row, R.id.txtName));
        // 65000 ms is 1 min 5 s, shown as 00:01:05, followed by four spaces and the 2048-byte
        // size.
        assertEquals("00:01:05    " + FileSize.formatBytes(2048), text(row, R.id.txtSize));
        row.performClick();
        assertOpens(videos, clip);
    }
}
