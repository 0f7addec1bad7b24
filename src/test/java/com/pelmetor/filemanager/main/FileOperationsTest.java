/*
 * Robolectric tests drive Main2Activity through its views: they check rows in the Recent list and
 * press share, cut, copy, delete and compress, and they use the storage browser's long-press menu
 * to rename and extract. Each test first writes a.txt and b.txt into external storage. recent()
 * also registers them, plus c.txt, in FakeMediaStore before the activity is built. File operations
 * finish asynchronously, so assertions poll with waitUntil on file contents, toasts or
 * notifications. The checked selection lives in the static SelectionManager and is cleared after
 * every test.
 */
package com.pelmetor.filemanager.main;

import static com.pelmetor.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetor.TestSupport;
import com.pelmetor.filemanager.R;
import com.pelmetor.filemanager.mvvm.model.FileItem;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.filemanager.PasteActivity;
import com.pelmetor.sharetransferfile.media.FakeMediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** The Recent tab's tool bar on checked files, and the storage browser's operations. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeMediaStore.PostedQueries.class)
public class FileOperationsTest {
    /**
     * External storage root of the Robolectric environment; every file and folder the tests create
     * sits directly under it.
     */
    private File root;
    private File a;
    private File b;

    @Before
    public void setUp() throws IOException {
        TestSupport.reset();
        root = Environment.getExternalStorageDirectory();
        a = write(root, "a.txt", "alpha");
        b = write(root, "b.txt", "beta");
    }

    @After
    public void tearDown() {
        // SelectionManager keeps the checked items statically, so without clearing them a test
        // would start with the previous test's selection.
        SelectionManager.getSelectedItems().clear();
    }

    @Test
    public void shareOneThenTwoCheckedFilesAsFileProviderUris() throws Exception {
        Main2Activity activity = recent();
        check(activity, "a.txt");
        List<Uri> uris = share(activity);
        assertEquals(1, uris.size());
        assertEquals("com.pelmetor.filemanager.fileprovider", uris.get(0).getAuthority());
        // The FileProvider maps the external storage root to the "/external" path prefix, so a.txt
        // becomes /external/a.txt.
        assertEquals("/external/a.txt", uris.get(0).getPath());
        check(activity, "b.txt");
        uris = share(activity);
        assertEquals(2, uris.size());
        assertEquals("/external/b.txt", uris.get(1).getPath());
    }

    @Test
    public void cutThenPasteMovesAndCopyThenPasteCopies() throws Exception {
        File dest = new File(root, "Dest");
        dest.mkdirs();
        Main2Activity activity = recent();
        check(activity, "a.txt");
        paste(activity, R.id.btnCut, dest);
        // The move completes in the background, so this polls until the source is gone and the
        // destination holds "alpha".
        waitUntil(() -> !a.exists() && "alpha".equals(read(new File(dest, "a.txt"))));

        check(activity, "b.txt");
        paste(activity, R.id.btnCopy, dest);
        waitUntil(() -> "beta".equals(read(new File(dest, "b.txt"))));
        // Copy, unlike cut, must leave the source file intact.
        assertEquals("beta", read(b));
    }

    @Test
    public void deleteAfterConfirmationRemovesFilesAndRecentDropsThem() throws Exception {
        Main2Activity activity = recent();
        check(activity, "a.txt");
        check(activity, "b.txt");
        activity.findViewById(R.id.btnDelete).performClick();
        // Passing null presses OK without typing, since the delete confirmation needs no name.
        confirm(null);
        RecyclerView list = activity.findViewById(R.id.recycler);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(a.exists() || b.exists());
        assertTrue(new File(root, "c.txt").exists());
    }

    @Test
    public void compressMakesAZipOfTheCheckedFiles() throws Exception {
        Main2Activity activity = recent();
        check(activity, "a.txt");
        check(activity, "b.txt");
        write(root, "both.zip", "kept");
        activity.findViewById(R.id.btnCompress).performClick();
        confirm("both");
        waitUntil(() -> "Archive created".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("kept", read(new File(root, "both.zip")));
        try (ZipFile zip = new ZipFile(new File(root, "both (1).zip"))) {
            // One entry per checked file, stored under its bare file name.
            assertEquals(2, zip.size());
            assertEquals("alpha", read(zip.getInputStream(zip.getEntry("a.txt"))));
            assertEquals("beta", read(zip.getInputStream(zip.getEntry("b.txt"))));
        }
    }

    @Test
    public void storageNewFolderRenameExtractAndRefusedZipSlip() throws Exception {
        zip(new File(root, "pack.zip"), "sub/inner.txt");
        zip(new File(root, "evil.zip"), "../escaped.txt");
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        activity.findViewById(R.id.ibtStorage).performClick();
        // Runs the work posted by the click so the storage listing can start before the list is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lvFiles);
        waitUntil(() -> names(list).contains("pack.zip"));

        activity.findViewById(R.id.btnNewFolder).performClick();
        confirm("Fresh");
        waitUntil(() -> new File(root, "Fresh").isDirectory());

        menu(activity, list, "a.txt", R.id.menu_rename);
        confirm("renamed.txt");
        waitUntil(() -> !a.exists() && "alpha".equals(read(new File(root, "renamed.txt"))));
        // A name already taken is refused and both files stay as they were.
        menu(activity, list, "b.txt", R.id.menu_rename);
        confirm("renamed.txt");
        waitUntil(() -> "Could not rename".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("beta", read(b));
        assertEquals("alpha", read(new File(root, "renamed.txt")));

        menu(activity, list, "pack.zip", R.id.menu_extract);
        // The zip helper writes each entry's name as its content, so reading "sub/inner.txt"
        // proves extraction went into a folder named after the archive without ".zip".
        waitUntil(() -> "sub/inner.txt".equals(read(new File(root, "pack/sub/inner.txt"))));
        waitUntil(() -> notified("Extracted"));
        // The archive must no longer be open in this process once extraction is done.
        assertFalse(isOpen(new File(root, "pack.zip")));

        menu(activity, list, "evil.zip", R.id.menu_extract);
        // The escaping entry makes the whole extraction fail, leaving neither the escaped file nor
        // a partial "evil" folder.
        waitUntil(() -> notified("Could not extract"));
        assertFalse(new File(root, "escaped.txt").exists());
        assertFalse(new File(root, "evil").exists());
    }

    /**
     * Registers a, b and c with the timestamps 1000, 2000 and 500 before the activity is built, so
     * its Recent tab loads them, then idles the main looper to deliver the posted query results.
     */
    private Main2Activity recent() throws IOException {
        FakeMediaStore.install().add(a, 1000).add(b, 2000).add(write(root, "c.txt", "gamma"), 500);
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Lays the window out first, because view holders exist only for laid-out positions; then it
     * clicks every row whose displayed name matches.
     */
    private static void check(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        layout(activity);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) row.findViewById(R.id.txtName)).getText().toString())) {
                row.performClick();
            }
        }
    }

    private static List<Uri> share(Activity activity) {
        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("*/*", send.getType());
        return send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    /**
     * The button must start PasteActivity. The helper builds that activity with the same intent,
     * opens Dest by clicking its row, and waits until the path label shows dest's absolute path.
     * Only then does it press Paste, so Dest must appear in the activity's first listing.
     */
    private static void paste(Activity activity, int button, File dest) throws Exception {
        activity.findViewById(button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasteActivity.class.getName(), intent.getComponent().getClassName());
        PasteActivity paste = Robolectric.buildActivity(PasteActivity.class, intent).setup().get();
        ListView list = paste.findViewById(R.id.lvFiles);
        waitUntil(() -> names(list).contains("Dest"));
        int position = names(list).indexOf("Dest");
        // A null view is passed and the position doubles as the item id.
        list.performItemClick(null, position, position);
        waitUntil(() -> dest.getAbsolutePath().equals(((TextView) paste.findViewById(R.id.tvPath)).getText().toString()));
        paste.findViewById(R.id.btnPaste).performClick();
    }

    /** Types the name, if any, into the latest dialog and presses OK. */
    private static void confirm(String name) {
        // Runs the main looper so the dialog opened by the preceding click exists before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (name != null) {
            // The compress dialog names its field etZipName; when it is absent, the helper falls
            // back to edtName, which the other dialogs use.
            EditText field = dialog.findViewById(R.id.etZipName);
            ((EditText) (field != null ? field : dialog.findViewById(R.id.edtName))).setText(name);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Long-presses the row at the adapter position of the name. getChildAt counts only visible
     * children, so the first visible position is subtracted. It then clicks the item in the latest
     * popup's list whose id matches.
     */
    private static void menu(Activity activity, ListView list, String name, int item) {
        layout(activity);
        int position = names(list).indexOf(name);
        list.getOnItemLongClickListener().onItemLongClick(list,
                list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) {
                menu.performItemClick(null, i, i);
            }
        }
    }

    /**
     * Scans every notification posted so far, matching the title stored in EXTRA_TITLE.
     */
    private static boolean notified(String title) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return true;
            }
        }
        return false;
    }

    /** Whether this process still holds the file open (/proc/self/fd links to every open file). */
    private static boolean isOpen(File file) throws IOException {
        // Each entry under /proc/self/fd is a link to an open file, and canonicalizing it resolves
        // the link to the file's path.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().equals(file.getCanonicalPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Names follow adapter order, so indexOf on the result yields an adapter position.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FileItem) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        TestSupport.layout(root);
    }

    /** One entry whose content is its own name. */
    private static void zip(File file, String entry) throws IOException {
        // Writes a single entry whose bytes are its own name.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(entry.getBytes());
        }
    }

    private static File write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        // Creates the file or overwrites an existing one.
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private static String read(File file) throws IOException {
        // Returns null for a missing file or a directory, so equals checks inside waitUntil stay
        // false instead of throwing.
        return file.isFile() ? new String(Files.readAllBytes(file.toPath())) : null;
    }

    private static String read(InputStream in) throws IOException {
        // A single read of at most 64 bytes is enough for the short test contents.
        byte[] bytes = new byte[64];
        return new String(bytes, 0, in.read(bytes));
    }
}
