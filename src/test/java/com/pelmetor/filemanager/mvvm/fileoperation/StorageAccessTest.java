/*
 * Tests cover the fallback that writes through the Storage Access Framework when java.io.File
 * cannot reach a target, plus the branches of the task executor. CardProvider, registered under
 * the external-storage documents authority, maps document ids onto a hidden ".card" folder, so
 * files written through documents become real files the test can read. The move test runs the
 * executor on its own thread, answers the tree picker with CARD_TREE, then waits for the "Pasted"
 * notification. Probe logs the executor's call order in three cases: a writable target, an
 * unwritable one with nobody to ask, and an unwritable one with a persisted grant.
 */
package com.pelmetor.filemanager.mvvm.fileoperation;

import static com.pelmetor.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import com.pelmetor.filemanager.android.ui.notification.ResultNotifier;
import com.pelmetor.filemanager.mvvm.model.FileItem;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.progress.ProgressNotifierFactory;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request.CopyRequest;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request.CreateFolderRequest;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request.ExtractRequest;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request.MoveRequest;
import com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request.RenameRequest;
import com.pelmetor.sharetransferfile.filemanager.PasteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The document-tree fallback where the File API cannot write; the executor's branches. */
@RunWith(RobolectricTestRunner.class)
public class StorageAccessTest {
    /**
     * Authority under which CardProvider is registered, so tree and document URIs built with it
     * reach that provider.
     */
    private static final String DOCS = "com.android.externalstorage.documents";
    /** A card volume: mounted at /storage/1234-ABCD, which the File API cannot reach here. */
    private static final File CARD = new File("/storage/1234-ABCD");
    /**
     * Tree whose root document id "1234-ABCD:" has an empty path after the colon, meaning the
     * card's top folder.
     */
    private static final Uri CARD_TREE = DocumentsContract.buildTreeDocumentUri(DOCS, "1234-ABCD:");
    private Context app;
    private File root;
    private File cardFolder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        root = Environment.getExternalStorageDirectory();
        // Stands in for the card's contents; CardProvider resolves every document id into this
        // folder.
        cardFolder = new File(root, ".card");
        cardFolder.mkdirs();
        // The provider must be created and given its folder before any resolver call reaches DOCS.
        Robolectric.buildContentProvider(CardProvider.class).create(DOCS).get().folder = cardFolder;
    }

    @Test
    public void moveOntoACardAsksForItsTreeThenWritesThroughDocuments() throws Exception {
        File photo = new File(root, "photo.jpg");
        Files.write(photo.toPath(), "pixels".getBytes());
        PasteActivity activity = Robolectric.buildActivity(PasteActivity.class).setup().get();
        MoveTask task = new MoveTask(activity, ProgressNotifierFactory.create());
        MoveRequest request = new MoveRequest(Collections.singletonList(new FileItem(photo, activity)), CARD);
        // The executor runs on its own thread while this thread answers the picker it opens.
        new Thread(() -> TaskExecutorFactory.createExecutor(activity).run(task, request)).start();

        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // Granting CARD_TREE lets the move continue through documents: the photo ends up in
        // cardFolder, the source is removed and "Access granted" is toasted.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(CARD_TREE));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "Pasted".equals(n.extras.getString(Notification.EXTRA_TITLE))));
        assertEquals("pixels", read(new File(cardFolder, "photo.jpg")));
        assertFalse(photo.exists());
        assertTrue(ShadowToast.showedToast("Access granted"));
    }

    @Test
    public void executorRetriesOnlyWithAccessAndGivesUpWithoutAnyoneToAsk() {
        // Writable folder, no tree: the plain failure stands.
        Probe probe = run(new File(root, "x"));
        // Each step appends its name after a space, hence the leading space.
        assertEquals(" prepare execute finish:false", probe.log);
        // Nothing writable and no activity to ask: cancelled and finished without a result.
        probe = run(new File(CARD, "x"));
        // Built with the application context, the executor has no activity to launch a picker
        // from.
        assertEquals(" prepare execute cancel onFinish", probe.log);
        // A granted tree holding the file: the task is retried through documents.
        app.getContentResolver().takePersistableUriPermission(CARD_TREE,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // After persisting read and write permission on CARD_TREE, the same unwritable target is
        // retried through documents and finish receives true.
        probe = run(new File(CARD, "x"));
        assertEquals(" prepare execute documents finish:true", probe.log);
    }

    @Test
    public void copyIntoItsOwnFolderKeepsTheFileAndAFolderIntoItselfIsCopiedOnce() throws Exception {
        File a = new File(root, "a.txt");
        Files.write(a.toPath(), "alpha".getBytes());
        File dir = new File(root, "dir");
        dir.mkdirs();
        Files.write(new File(dir, "in.txt").toPath(), "in".getBytes());
        CopyTask task = new CopyTask(app, ProgressNotifierFactory.create());
        // The target is a.txt's own folder, and the original must still read "alpha" afterwards.
        assertTrue(task.execute(CopyRequest.create(Collections.singletonList(new FileItem(a, app)), root)));
        assertEquals("alpha", read(a));
        assertTrue(task.execute(CopyRequest.create(Collections.singletonList(new FileItem(dir, app)), dir)));
        assertEquals("in", read(new File(dir, "dir/in.txt")));
        // The copy of dir inside itself holds in.txt once, and copying does not recurse into the
        // fresh copy.
        assertFalse(new File(dir, "dir/dir").exists());
    }

    @Test
    public void documentFallbacksFailOnATakenNameAndOutsideAnyTree() throws Exception {
        File a = new File(root, "a.txt");
        Files.write(a.toPath(), "alpha".getBytes());
        File b = new File(root, "b.txt");
        Files.write(b.toPath(), "beta".getBytes());
        // Renaming a onto the existing b through documents must return false.
        assertFalse(new RenameTask(app, new ResultNotifier(app)).executeWithDocumentFile(new RenameRequest(a, b)));
        File zip = new File(root, "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // One empty entry; closing the stream in try-with-resources finishes the archive.
            out.putNextEntry(new ZipEntry("inner.txt"));
        }
        // No tree grant covers root in this test, so the document-based extract must return false.
        assertFalse(new ExtractTask(app).executeWithDocumentFile(
                new ExtractRequest(Collections.singletonList(new FileItem(zip, app)), root)));
    }

    /**
     * Runs the executor synchronously with the application context and returns the probe so its
     * log can be compared.
     */
    private Probe run(File file) {
        Probe probe = new Probe();
        TaskExecutorFactory.createExecutor(app).run(probe, new CreateFolderRequest(file));
        return probe;
    }

    private static String read(File file) throws IOException {
        return file.isFile() ? new String(Files.readAllBytes(file.toPath())) : null;
    }

    /** A task whose plain attempt fails and whose document attempt succeeds; it logs its steps. */
    static class Probe extends Task<CreateFolderRequest> {
        /**
         * Step names in call order, each preceded by a space.
         */
        String log = "";

        /**
         * Returning true lets the executor retry through documents after the plain attempt fails.
         */
        public boolean allowsRetry() {
            return true;
        }

        void prepare(CreateFolderRequest request) {
            log += " prepare";
        }

        public boolean execute(CreateFolderRequest request) {
            log += " execute";
            return false;
        }

        public boolean executeWithDocumentFile(CreateFolderRequest request) {
            log += " documents";
            return true;
        }

        void finish(boolean success, CreateFolderRequest request) {
            log += " finish:" + success;
        }

        void onFinish() {
            log += " onFinish";
        }

        void onCancel() {
            log += " cancel";
        }
    }

    /**
     * Test helper: the documents provider of the card, kept in a folder. Documents ids read
     * "1234-ABCD:path". A created file's output stream is handed to Robolectric's resolver, which
     * cannot close a provider's file descriptors on this JVM.
     */
    public static class CardProvider extends ContentProvider {
        /**
         * Assigned in setUp right after the provider is created.
         */
        File folder;

        /**
         * Drops everything up to the first colon, so "1234-ABCD:photo.jpg" maps to
         * folder/photo.jpg and the root id "1234-ABCD:" maps to folder itself.
         */
        private File file(String id) {
            return new File(folder, id.substring(id.indexOf(':') + 1));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String id = DocumentsContract.getDocumentId(uri);
            // A URI ending in "/children" lists the folder's entries; any other URI describes the
            // single document.
            boolean children = uri.getPath().endsWith("/children");
            File[] files = children ? file(id).listFiles() : new File[]{file(id)};
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File f : files) {
                // Missing files produce no row, so querying an absent document yields an empty
                // cursor.
                if (f.exists()) {
                    // RowBuilder.add by column name skips columns absent from the requested
                    // projection.
                    cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, children ? child(id, f.getName()) : id)
                            .add(Document.COLUMN_DISPLAY_NAME, f.getName())
                            .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
                }
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Uri parent = extras.getParcelable("uri");
            String id = child(DocumentsContract.getDocumentId(parent), extras.getString(Document.COLUMN_DISPLAY_NAME));
            Uri uri = DocumentsContract.buildDocumentUriUsingTree(parent, id);
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
                try {
                    return new FileOutputStream(file(id));
                } catch (IOException e) {
                    // The supplier cannot throw checked exceptions, so failures surface as a test
                    // failure.
                    throw new AssertionError(e);
                }
            });
            Bundle out = new Bundle();
            out.putParcelable("uri", uri);
            return out;
        }

        private static String child(String id, String name) {
            // A root id ending in ":" gets the name appended directly, as in "1234-ABCD:" + "x" =
            // "1234-ABCD:x"; deeper ids get a slash, as in "1234-ABCD:dir/x".
            return id.endsWith(":") ? id + name : id + "/" + name;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The remaining overrides are stubs that ContentProvider requires; they return null or
         * zero.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
