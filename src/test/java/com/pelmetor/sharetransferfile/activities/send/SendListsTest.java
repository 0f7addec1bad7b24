/*
 * Checks the send lists that are backed by the media store. setUp fills a fake store with files of
 * known byte lengths, each with one number, and the sort preference is written before a screen
 * starts; each screen reads its rows from the store when it is built. Selections go to
 * SelectionManager, which every screen started in one test shares, so a later selection count
 * includes earlier picks.
 */
package com.pelmetor.sharetransferfile.activities.send;

import com.pelmetor.TestSupport;
import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.activities.send.downloads.SendDownloadActivity;
import com.pelmetor.sharetransferfile.activities.send.musics.SendMusicsActivity;
import com.pelmetor.sharetransferfile.activities.send.videos.SendVideosActivity;
import com.pelmetor.sharetransferfile.activities.send.zips.SendZipsActivity;
import com.pelmetor.sharetransferfile.media.FakeMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Videos, music, documents, APKs, archives, big files and downloads from the media store. */
@RunWith(RobolectricTestRunner.class)
public class SendListsTest {
    /**
     * The installed fake store; each add takes a real file, the number the date sort orders by,
     * and optional column/value pairs such as duration and album.
     */
    private FakeMediaStore store;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        store = FakeMediaStore.install()
                .add(SendScreens.file("Movies/old.mp4", 40), 100, "duration", 61000)
                .add(SendScreens.file("Movies/new.mp4", 50), 200, "duration", 3725000)
                .add(SendScreens.file("Music/song.mp3", 35), 150, "duration", 1000, "album", "Hits")
                .add(SendScreens.file("Documents/b.pdf", 30), 110)
                .add(SendScreens.file("Documents/a.txt", 20), 120)
                .add(SendScreens.file("Download/tool.apk", 60), 130)
                .add(SendScreens.file("Download/pack.zip", 70), 140)
                .add(SendScreens.file("Documents/old.zip", 5), 90);
    }

    private static void sortBy(String mode, boolean ascending) {
        // commit writes synchronously, so the screen started next reads the new mode and
        // direction.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sort_mode", mode).putBoolean("sort_ascending", ascending).commit();
    }

    private static <T extends Activity> T start(Class<T> screen, String type) {
        // The type extra picks the kind of file for the shared zips screen; screens that need no
        // type get null.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("type", type)).setup().get();
    }

    private static List<String> names(Activity screen) throws Exception {
        return SendScreens.column((RecyclerView) screen.findViewById(R.id.recycler), R.id.txtName);
    }

    @Test
    public void eachKindListsItsFilesInTheSetOrder() throws Exception {
        SendVideosActivity videos = start(SendVideosActivity.class, null);
        assertEquals(Arrays.asList("new.mp4", "old.mp4"), names(videos));
        // 3725000 ms is 1 h 2 min 5 s, shown as 01:02:05; new.mp4's 50 bytes round to 0.00 MB,
        // formatted with the default locale as the screen formats it.
        assertEquals(String.format("01:02:05    %.2f MB", 0f),
                ((TextView) SendScreens.row(videos.rcvList, 0).findViewById(R.id.txtSize)).getText().toString());
        SendScreens.row(videos.rcvList, 1).performClick();
        // Row 1 is old.mp4, because new.mp4 is listed first.
        assertEquals("old.mp4", SelectionManager.getSelectedItems().get(0).getName());
        assertTrue(((TextView) videos.findViewById(R.id.tvSelectedCount)).getText().toString().startsWith("1 selected"));

        SendMusicsActivity music = start(SendMusicsActivity.class, null);
        assertEquals(Arrays.asList("song.mp3"), names(music));
        assertEquals("Hits", ((TextView) SendScreens.row(music.rcvList, 0).findViewById(R.id.txtAlbumName)).getText().toString());

        // Documents lists the pdf and the txt but not old.zip, which sits in the same folder;
        // archives take zips from any folder; downloads lists only the files in Download.
        assertEquals(Arrays.asList("a.txt", "b.pdf"), names(start(SendZipsActivity.class, "docs")));
        assertEquals(Arrays.asList("tool.apk"), names(start(SendZipsActivity.class, "apks")));
        assertEquals(Arrays.asList("old.zip", "pack.zip"), names(start(SendZipsActivity.class, "archives")));
        assertEquals(Arrays.asList("pack.zip", "tool.apk"), names(start(SendDownloadActivity.class, null)));

        sortBy("2", false);
        SendZipsActivity big = start(SendZipsActivity.class, "bigfiles");
        // Mode 2 with descending order sorts by byte length, largest first: 70, 60, 50, 40, 35,
        // 30, 20, 5.
        assertEquals(Arrays.asList("pack.zip", "tool.apk", "new.mp4", "old.mp4", "song.mp3", "b.pdf", "a.txt", "old.zip"), names(big));
        assertEquals("Big files", ((TextView) big.findViewById(R.id.tvTitleBar)).getText().toString());
        SendScreens.row(big.recyclerView, 1).performClick();
        // Tapping tool.apk makes the count 2, because old.mp4, picked on the videos screen, is
        // still selected.
        assertEquals(2, SelectionManager.getSelectedCount());
    }

    /** FileComparators: sort code 3 is date (it sorted by a duration these rows lack). */
    @Test
    public void sortCodeThreeIsDate() throws Exception {
        // Date order follows the stored numbers: ascending puts b.pdf (110) before a.txt (120),
        // and descending puts pack.zip (140) before tool.apk (130).
        sortBy("3", true);
        assertEquals(Arrays.asList("b.pdf", "a.txt"), names(start(SendZipsActivity.class, "docs")));
        sortBy("3", false);
        assertEquals(Arrays.asList("pack.zip", "tool.apk"), names(start(SendDownloadActivity.class, null)));
    }

    /** AudioQueryHandler2: with no audio the music screen still hears back and says so. */
    @Test
    public void musicWithoutAudioShowsEmpty() {
        // A fresh empty store replaces the one from setUp.
        store = FakeMediaStore.install();
        SendMusicsActivity music = start(SendMusicsActivity.class, null);
        // 0 is View.VISIBLE and 8 is View.GONE: once the empty result arrives, the empty message
        // shows and the progress bar is hidden.
        assertEquals(0, music.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(8, music.findViewById(R.id.progressBar).getVisibility());
    }
}
