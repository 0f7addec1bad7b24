/*
 * Drives Main2Activity, and the screens it starts, under Robolectric in the storage folder each
 * test gets, with FakeMediaStore's query shadow installed. Started activities are not run: each
 * check reads the next started intent from the activity's shadow. Background loading is awaited
 * with TestSupport.waitUntil, which idles the main looper until the list shows the expected names.
 * RecyclerView rows exist only after a layout pass, so bind() lays out the whole window before
 * reading a row.
 */
package com.pelmetor.filemanager.main;

import static com.pelmetor.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetor.TestSupport;
import com.pelmetor.filemanager.R;
import com.pelmetor.filemanager.android.activity.PreferenceActivity;
import com.pelmetor.filemanager.android.fragment.FileListFragment;
import com.pelmetor.filemanager.mvvm.model.FileItem;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.activities.MainActivity;
import com.pelmetor.sharetransferfile.activities.MoreAppActivity;
import com.pelmetor.sharetransferfile.activities.ftp.ConnectPCActivity;
import com.pelmetor.sharetransferfile.activities.send.SelectedFilesActivity;
import com.pelmetor.sharetransferfile.activities.send.downloads.SendDownloadActivity;
import com.pelmetor.sharetransferfile.activities.send.images.SendImagesActivity;
import com.pelmetor.sharetransferfile.activities.send.musics.SendMusicsActivity;
import com.pelmetor.sharetransferfile.activities.send.search.SearchFilesActivity;
import com.pelmetor.sharetransferfile.activities.send.videos.SendVideosActivity;
import com.pelmetor.sharetransferfile.activities.send.zips.SendZipsActivity;
import com.pelmetor.sharetransferfile.media.FakeMediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The file manager, driven from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeMediaStore.PostedQueries.class)
public class FileManagerJobsTest {
    private File root;

    @Before
    public void setUp() {
        // reset() grants and mounts storage, drops FileProvider's cached roots and empties the
        // selection. root is read after that.
        TestSupport.reset();
        root = Environment.getExternalStorageDirectory();
    }

    @After
    public void tearDown() {
        // The selection is static and outlives the test, so it is emptied here as well as in
        // reset().
        SelectionManager.getSelectedItems().clear();
    }

    @Test
    public void recentFilesNewestFirstTapOpensCheckShowsToolsShortcutsOpenScreens() throws Exception {
        File old = write(root, "old.txt", 3);
        File recent = write(root, "new.jpg", 5);
        // The media store rows get dates 1000 and 2000. The Recent list must show the later one
        // first.
        FakeMediaStore.install().add(old, 1000).add(recent, 2000);
        Main2Activity activity = start(new Intent());
        RecyclerView list = activity.findViewById(R.id.recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        // Without the layout in bind(), findViewHolderForAdapterPosition would find no row.
        RecyclerView.ViewHolder first = bind(list, 0);
        assertEquals("new.jpg", ((TextView) first.itemView.findViewById(R.id.txtName)).getText().toString());
        assertEquals("old.txt", ((TextView) bind(list, 1).itemView.findViewById(R.id.txtName)).getText().toString());

        // Tapping the photo opens the file through a content URI, with the MIME type taken from
        // its extension.
        first.itemView.findViewById(R.id.ivPhoto).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("image/jpeg", view.getType());

        View tools = activity.findViewById(R.id.lnTools);
        // The tools bar stays hidden until a row is checked; checking one shows it, and Send opens
        // the selected files.
        assertEquals(View.GONE, tools.getVisibility());
        ((CompoundButton) first.itemView.findViewById(R.id.checkbox)).setChecked(true);
        assertEquals(View.VISIBLE, tools.getVisibility());
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals(SelectedFilesActivity.class.getName(), nextStarted(activity));

        // Of the eight shortcuts, the first four open their own screens. The last four all open
        // SendZipsActivity with a "type" extra. For example, i = 6 (ibtZipFile) expects
        // "archives".
        int[] shortcuts = {R.id.ibtPhoto, R.id.ibtVideo, R.id.ibtAudio, R.id.ibtDownload,
                R.id.ibtDocument, R.id.ibtApk, R.id.ibtZipFile, R.id.ibtPlus};
        Class<?>[] screens = {SendImagesActivity.class, SendVideosActivity.class, SendMusicsActivity.class,
                SendDownloadActivity.class};
        String[] types = {"docs", "apks", "archives", "bigfiles"};
        for (int i = 0; i < shortcuts.length; i++) {
            activity.findViewById(shortcuts[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (i < 4) {
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
            } else {
                assertEquals(SendZipsActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(types[i - 4], started.getStringExtra("type"));
            }
        }
    }

    @Test
    public void storageListsFoldersFirstEntersFolderOpensFileAndBackGoesUp() throws Exception {
        File docs = new File(root, "Docs");
        docs.mkdirs();
        write(docs, "inner.txt", 1);
        new File(root, "Music").mkdirs();
        write(root, "b.txt", 1);
        write(root, "a.pdf", 1);
        Main2Activity activity = start(new Intent());
        ListView list = openStorage(activity);
        // Folders come before files, each group by name, so position 2 is a.pdf.
        assertEquals(Arrays.asList("Docs", "Music", "a.pdf", "b.txt"), names(list));
        assertFalse(activity.findViewById(R.id.ibtStorage).isEnabled());

        click(list, 2);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("application/pdf", view.getType());

        // Position 0 enters Docs. The listing loads in the background, so the test waits for it
        // and checks the path shown.
        click(list, 0);
        await(list, Arrays.asList("inner.txt"));
        assertEquals(docs.getAbsolutePath(), pathShown(activity));

        // A file operation elsewhere reports the shown folder changed: the list rescans.
        write(docs, "added.txt", 1);
        // The change is reported from a thread other than the main one. The thread is joined
        // before waiting, so the rescan must reach the list from such a caller.
        Thread worker = new Thread(() -> FileListFragment.notifyDirectoryChanged(activity, docs));
        worker.start();
        worker.join();
        await(list, Arrays.asList("added.txt", "inner.txt"));

        // Back goes up to the parent folder instead of leaving the screen.
        activity.onBackPressed();
        await(list, Arrays.asList("Docs", "Music", "a.pdf", "b.txt"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void settingsFromDrawerChangeTheListing() throws Exception {
        write(root, "small.txt", 1);
        // By default the hidden file is left out and the rest sort by name. The sizes are 50, 1
        // and 10 KB, so the size order differs from the name order.
        write(root, "big.txt", 50);
        write(root, ".hidden", 10);
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity activity = controller.get();
        ListView list = openStorage(activity);
        assertEquals(Arrays.asList("big.txt", "small.txt"), names(list));
        drawer(activity, R.id.action_settings);
        // Pausing and stopping, then restarting and resuming, mimics leaving for the settings
        // screen and coming back. The resumed list must reflect the new settings.
        controller.pause().stop();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferenceActivity.class.getName(), settings.getComponent().getClassName());

        PreferenceActivity prefs = Robolectric.buildActivity(PreferenceActivity.class, settings).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) prefs.getFragmentManager().findFragmentById(R.id.container);
        ((CheckBoxPreference) fragment.findPreference("show_hidden_files")).setChecked(true);
        ((ListPreference) fragment.findPreference("sort_mode")).setValue("2");
        ((CheckBoxPreference) fragment.findPreference("sort_ascending")).setChecked(false);

        controller.restart().resume();
        await(list, Arrays.asList("big.txt", ".hidden", "small.txt"));
    }

    @Test
    public void searchButtonOpensSearchWhichFindsFilesByPartOfName() throws Exception {
        File deep = new File(root, "Work/Reports");
        deep.mkdirs();
        write(deep, "Annual-Report.pdf", 1);
        write(root, "notes.txt", 1);
        Main2Activity activity = start(new Intent());
        activity.findViewById(R.id.ibtSearch).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchFilesActivity.class.getName(), intent.getComponent().getClassName());

        SearchFilesActivity search = Robolectric.buildActivity(SearchFilesActivity.class, intent).setup().get();
        TextView field = search.findViewById(R.id.edtSearch);
        field.setText("report");
        // The search runs on the keyboard's search action. "report" must find Annual-Report.pdf,
        // two folders deep, so the match ignores case and descends into folders.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.recycler);
        // Two results are expected, and row 1 must be the PDF.
        waitUntil(() -> results.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder row = bind(results, 1);
        assertEquals("Annual-Report.pdf", ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
        ((CompoundButton) row.itemView.findViewById(R.id.checkbox)).setChecked(true);
        // Checking a result adds its full path to the shared selection.
        assertEquals(new File(deep, "Annual-Report.pdf").getPath(), SelectionManager.getSelectedItems().get(0).path);
    }

    @Test
    public void viewIntentOpensAFileOrStartsStorageInAFolder() throws Exception {
        File song = write(root, "song.mp3", 2);
        // A view intent for a file makes the activity pass the file on and finish. The MP3 goes
        // out as a content URI typed audio/mpeg.
        Main2Activity opener = Robolectric.buildActivity(Main2Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(song))).setup().get();
        assertTrue(opener.isFinishing());
        Intent view = shadowOf(opener).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("audio/mpeg", view.getType());

        File folder = new File(root, "Camera");
        folder.mkdirs();
        write(folder, "shot.png", 1);
        // A view intent for a folder keeps the activity open; Storage then starts in that folder.
        Main2Activity activity = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(folder)));
        assertFalse(activity.isFinishing());
        ListView list = openStorage(activity);
        assertEquals(folder.getAbsolutePath(), pathShown(activity));
        assertEquals(Arrays.asList("shot.png"), names(list));
    }

    @Test
    public void drawerItemsStartTheirScreens() {
        Main2Activity activity = start(new Intent());
        int[] items = {R.id.action_share_transfer_file, R.id.action_web_share, R.id.action_more_apps,
                R.id.action_settings};
        Class<?>[] screens = {MainActivity.class, ConnectPCActivity.class, MoreAppActivity.class,
                PreferenceActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer(activity, items[i]);
            assertEquals(screens[i].getName(), nextStarted(activity));
        }
        drawer(activity, R.id.action_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        // Rate opens the market page for the app's package.
        assertEquals(Uri.parse("market://details?id=com.pelmetor.filemanager"), rate.getData());
        drawer(activity, R.id.action_clear);
        // Clear starts no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backAfterStorageThenRecentLeavesTheApp() {
        Main2Activity activity = start(new Intent());
        openStorage(activity);
        activity.findViewById(R.id.ibtRecent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        // Back from Recent finishes the activity even though Storage was visited before, so
        // switching tabs adds no back step.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds the activity through setup() and idles the main looper so posted start-up work has
     * run.
     */
    private static Main2Activity start(Intent intent) {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void drawer(Main2Activity activity, int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
    }

    private static ListView openStorage(Main2Activity activity) {
        activity.findViewById(R.id.ibtStorage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lvFiles);
        // The progress bar is hidden once the scan ends, so waiting on it waits for the first
        // listing.
        waitUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return list;
    }

    private static String pathShown(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvPath)).getText().toString();
    }

    private static void click(ListView list, int position) {
        // The list is clicked with no row view, using the position as the item id.
        list.performItemClick(null, position, position);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Names are read from the adapter, not from drawn rows, so no layout is needed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FileItem) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void await(ListView list, List<String> expected) {
        waitUntil(() -> names(list).equals(expected));
    }

    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        View root = list.getRootView();
        TestSupport.layout(root);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Writes the given number of KB of zeros and returns the file, keeping the file's current
     * modification time.
     */
    private static File write(File dir, String name, int kilobytes) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[kilobytes * 1024]);
        }
        return file;
    }
}
