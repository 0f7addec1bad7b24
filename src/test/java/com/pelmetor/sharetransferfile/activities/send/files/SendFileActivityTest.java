/*
 * Walks the shared-storage file browser. The root lists the folders and files of external storage;
 * taps move into a folder, and Back and the path menu's Up move out. Checking a row or a whole
 * folder adds to SelectionManager, and the bar shows its count and total size.
 */
package com.pelmetor.sharetransferfile.activities.send.files;

import com.pelmetor.TestSupport;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.activities.send.SendScreens;
import com.util.file.FileSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendFileActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Enter a folder, Back, check a whole folder, open a file, the path menu's Up. */
    @Test
    public void browsesFoldersAndChecksAWholeFolder() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File one = SendScreens.file("Trip/one.jpg", 10);
        SendScreens.file("Trip/two.txt", 20);
        SendScreens.file("Trip/Inner/deep.txt", 5);
        SendScreens.file("b.txt", 30);

        SendFileActivity activity = Robolectric.setupActivity(SendFileActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler);
        TextView path = activity.findViewById(R.id.path);
        assertEquals(root.getPath(), path.getText().toString());
        // At the root only the Trip folder and b.txt are listed.
        assertEquals(Arrays.asList("Trip", "b.txt"), SendScreens.column(list, R.id.name));

        SendScreens.row(list, 0).performClick();
        assertEquals(one.getParent(), path.getText().toString());
        assertEquals(Arrays.asList("Inner", "one.jpg", "two.txt"), SendScreens.column(list, R.id.name));
        activity.onBackPressed();
        assertEquals(root.getPath(), path.getText().toString());

        // Checking b.txt gives one item of 30 bytes, so the bar matches send_selected_count filled
        // with 1 and FileSize's text for 30 bytes.
        SendScreens.row(list, 1).findViewById(R.id.checkbox).performClick();
        assertEquals(activity.getString(R.string.send_selected_count, 1, FileSize.formatBytes(30)),
                ((TextView) activity.findViewById(R.id.tvSelectedCount)).getText().toString());
        // Checking Trip brings the count to 4: b.txt plus three items from the folder, among them
        // the folder itself and one.jpg with type 1. These lookups rely on a MediaItem built from
        // the same path comparing equal.
        SendScreens.row(list, 0).findViewById(R.id.checkbox).performClick();
        assertEquals(4, SelectionManager.getSelectedCount());
        assertTrue(SelectionManager.getSelectedItems().contains(new MediaItem(one.getParent())));
        assertEquals(1, SelectionManager.getSelectedItems().get(SelectionManager.getSelectedItems().indexOf(new MediaItem(one.getPath()))).getType());
        assertTrue(((TextView) activity.findViewById(R.id.tvSelectedCount)).getText().toString().startsWith("4 selected"));

        // Tapping a file row, rather than its checkbox, opens the file with ACTION_VIEW through a
        // content Uri.
        SendScreens.row(list, 1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());

        // Up from the storage root moves to its parent, outside the listed tree.
        path.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.go_up));
        assertEquals(root.getParent(), path.getText().toString());
    }
}
