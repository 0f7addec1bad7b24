/*
 * Tests the storage scanner under Robolectric. Each test builds a DirectoryScanner over a "scan"
 * folder in emulated external storage and runs it on the test thread, then idles the main looper.
 * That lets the scanner's messages reach a handler that copies them into a list, and scan()
 * returns the last one as the ScanResult. Settings are changed in the default shared preferences
 * between runs, and the scanner reads them during its run. Other tests compare the app's mimetypes
 * XML with the platform MimeTypeMap and decode one thumbnail through ThumbnailLoader.
 */
package com.pelmetor.filemanager.android.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;

import com.pelmetor.filemanager.R;
import com.pelmetor.filemanager.android.FileManagerApplication;
import com.pelmetor.filemanager.android.util.FileUriProvider;
import com.pelmetor.filemanager.mvvm.model.FileItem;
import com.pelmetor.filemanager.mvvm.model.ScanResult;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The storage browser's rules: filters, sort modes, cancel, and the MIME table behind the icons. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryScannerTest {
    /**
     * Every message the handler receives, in order of arrival. scan() clears the list first, so it
     * holds only one run's messages.
     */
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Stores a copy, because the looper recycles the delivered Message once handleMessage
            // returns.
            messages.add(Message.obtain(msg));
        }
    };
    private FileManagerApplication app;
    private File dir;

    @Before
    public void setUp() throws IOException {
        app = (FileManagerApplication) RuntimeEnvironment.getApplication();
        dir = new File(Environment.getExternalStorageDirectory(), "scan");
        new File(dir, "Zeta").mkdirs();
        new File(dir, "alpha").mkdirs();
        // Each file gets a different size and date, so name, size, date and type orders all
        // differ. b.jpg is 30 KB at 3000 s, a.txt is 20 KB at 1000 s and c.zip is 10 KB at 2000 s.
        // .nomedia is empty and hidden by its leading dot.
        write("b.jpg", 30, 3000);
        write("a.txt", 20, 1000);
        write("c.zip", 10, 2000);
        write(".nomedia", 0, 4000);
    }

    @Test
    public void filtersByHiddenCategoryMimeAndDeviceFoldersOnly() {
        // With both filters empty, folders come back by name ignoring case (alpha before Zeta).
        // Hidden .nomedia is left out of the files, yet hasNoMedia still records that it is there.
        ScanResult all = scan(new DirectoryScanner(dir, app, handler, app.getMimeTypes(), "", "", true, false));
        assertEquals(Arrays.asList("alpha", "Zeta"), names(all.folders));
        assertEquals(Arrays.asList("a.txt", "b.jpg", "c.zip"), names(all.matchingFiles));
        assertTrue(all.hasNoMedia);

        // commit writes synchronously, so the next scanner already sees the change; every later
        // scan in this test shows hidden files.
        prefs().edit().putBoolean("show_hidden_files", true).commit();
        assertEquals(Arrays.asList(".nomedia", "a.txt", "b.jpg", "c.zip"), names(scan(new DirectoryScanner(
                dir, app, handler, app.getMimeTypes(), "", "", true, false)).matchingFiles));
        // The extension filter ".ZIP" still matches c.zip, so the filter ignores case.
        assertEquals(Arrays.asList("c.zip"), names(scan(new DirectoryScanner(
                dir, app, handler, app.getMimeTypes(), ".ZIP", "", true, false)).matchingFiles));
        assertEquals(Arrays.asList("b.jpg"), names(scan(new DirectoryScanner(
                dir, app, handler, app.getMimeTypes(), "", "image/jpeg", true, false)).matchingFiles));
        // With the last argument true, every file is dropped and only the two folders remain.
        ScanResult folders = scan(new DirectoryScanner(dir, app, handler, app.getMimeTypes(), "", "", true, true));
        assertTrue(folders.matchingFiles.isEmpty());
        assertEquals(2, folders.folders.size());
    }

    @Test
    public void sortsByDateDescendingAndByType() {
        // setLastModified takes milliseconds here, while write() multiplies its seconds by 1000.
        new File(dir, "Zeta").setLastModified(5000);
        new File(dir, "alpha").setLastModified(1000);
        // Sort mode "3", descending, orders by date, newest first. Folders give Zeta (5000 ms)
        // then alpha (1000 ms). Files give b.jpg (3000 s), c.zip (2000 s), then a.txt (1000 s).
        prefs().edit().putString("sort_mode", "3").putBoolean("sort_ascending", false).commit();
        ScanResult byDate = scan(new DirectoryScanner(dir, app, handler, app.getMimeTypes(), "", "", true, false));
        assertEquals(Arrays.asList("Zeta", "alpha"), names(byDate.folders));
        assertEquals(Arrays.asList("b.jpg", "c.zip", "a.txt"), names(byDate.matchingFiles));

        // Mode "4", ascending, gives c.zip, b.jpg, a.txt. That matches the alphabetical order of
        // their MIME types: application/zip, image/jpeg, text/plain.
        prefs().edit().putString("sort_mode", "4").putBoolean("sort_ascending", true).commit();
        ScanResult byType = scan(new DirectoryScanner(dir, app, handler, app.getMimeTypes(), "", "", true, false));
        assertEquals(Arrays.asList("c.zip", "b.jpg", "a.txt"), names(byType.matchingFiles));
    }

    @Test
    public void cancelDuringScanSendsNothingAndStopsRunning() {
        // A one-element array lets the anonymous wrapper reach a scanner that is only built after
        // it.
        final DirectoryScanner[] scanner = new DirectoryScanner[1];
        // The settings are read right after the folder is listed: cancel there, mid-scan.
        ContextWrapper cancelling = new ContextWrapper(app) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                // The cancel happens on the scanning thread itself, inside run(), so the test
                // needs no second thread and no timing.
                scanner[0].cancel();
                return super.getSharedPreferences(name, mode);
            }
        };
        scanner[0] = new DirectoryScanner(dir, cancelling, handler, app.getMimeTypes(), "", "", true, false);
        scanner[0].run();
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, not even a partial result has reached the handler.
        assertTrue(messages.isEmpty());
        assertFalse(scanner[0].isRunning());
    }

    @Test
    public void mimeTableUsesThePlatformNamesSoEveryTypeGetsItsIcon() throws Exception {
        // Walks every "type" element of the app's MIME table.
        XmlResourceParser xml = app.getResources().getXml(R.xml.mimetypes);
        int checked = 0;
        for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
            if (event == XmlPullParser.START_TAG && "type".equals(xml.getName())) {
                String extension = xml.getAttributeValue(null, "extension");
                // The extension attribute carries its dot, which is stripped for MimeTypeMap.
                // Extensions the platform does not know are skipped; known ones must map to
                // exactly the platform's type.
                String platform = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
                if (platform != null) {
                    assertEquals(extension, platform, xml.getAttributeValue(null, "mimetype"));
                    checked++;
                }
            }
        }
        // Requiring more than 20 matches keeps the loop from passing when nothing was parsed.
        assertTrue(checked > 20);
        assertEquals(R.drawable.ic_item_image, iconOf("photo.JPG"));
        assertEquals(R.drawable.ic_item_android_package, iconOf("app.apk"));
        assertEquals(R.drawable.ic_item_file, iconOf("unknown.qqq"));
        assertEquals("*/*", new FileItem(new File(dir, "unknown.qqq"), app).getMimeType());
    }

    @Test
    public void thumbnailOfAFileWhoseViewerHasAnAdaptiveIcon() throws Exception {
        // The viewer has no icon of its own, so it gets the platform default, an adaptive icon.
        FileItem text = new FileItem(new File(dir, "a.txt"), app);
        // This viewer has only a package and class name and no icon. It is registered for exactly
        // the intent FileUriProvider builds to open the file.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(FileUriProvider.getOpenIntent(text, app), viewer);
        // The FileItem reaches the decoder through extraForDownloader. A 48 x 48 request must give
        // a 48 px wide bitmap.
        Bitmap thumbnail = ThumbnailLoader.getDecoder(app).decode(new ImageDecodingInfo("a.txt", "", "",
                new ImageSize(48, 48), ViewScaleType.CROP, null, new DisplayImageOptions.Builder().extraForDownloader(text).build()));
        assertEquals(48, thumbnail.getWidth());
    }

    private int iconOf(String name) {
        // getCreatedFromResId names the drawable resource the icon was loaded from.
        return shadowOf(new FileItem(new File(dir, name), app).getIcon()).getCreatedFromResId();
    }

    private ScanResult scan(DirectoryScanner scanner) {
        messages.clear();
        scanner.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scanner.isRunning());
        // Earlier messages are allowed, but the last one must be MSG_RESULTS carrying the
        // ScanResult.
        assertEquals(DirectoryScanner.MSG_RESULTS, messages.get(messages.size() - 1).what);
        return (ScanResult) messages.get(messages.size() - 1).obj;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static List<String> names(List<FileItem> items) {
        List<String> names = new ArrayList<>();
        for (FileItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    /**
     * Writes the given number of KB of zeros. The modification time is given in seconds and stored
     * as milliseconds.
     */
    private void write(String name, int kilobytes, long modified) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[kilobytes * 1024]);
        }
        file.setLastModified(modified * 1000);
    }
}
