/*
 * Checks the selected-files screen against SelectionManager. Selections are registered directly,
 * and the music picker's count bar opens the screen for a result. A removal made there must show
 * in that screen's own bar and, once the result reaches the picker, in the picker's bar too.
 */
package com.pelmetor.sharetransferfile.activities.send;

import com.pelmetor.TestSupport;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.activities.send.musics.SendMusicsActivity;
import com.pelmetor.sharetransferfile.media.FakeMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectedFilesActivityTest {

    /**
     * Clears shared state and installs an empty fake media store, so the picker starts with no
     * rows and only the selections made in this test.
     */
    @Before
    public void setUp() {
        TestSupport.reset();
        FakeMediaStore.install();
    }

    private static void select(File file) {
        MediaItem item = new MediaItem(file.getPath());
        item.setName(file.getName());
        // A folder or a missing path is not a file, so it counts as 0 bytes.
        item.setSize(file.isFile() ? file.length() : 0);
        SelectionManager.setSelected(item, true);
    }

    /** The review screen and the count bar: the bar shows count and size; its button opens the review. */
    @Test
    public void reviewListsSendableFilesAndRemovesOne() throws Exception {
        File keep = SendScreens.file("Send/keep.pdf", 1536);
        select(SendScreens.file("Send/drop.txt", 512));
        select(keep);
        select(SendScreens.file("Send/empty.txt", 0));
        select(new File(keep.getParentFile(), "missing.txt"));
        select(keep.getParentFile());

        SendMusicsActivity picker = Robolectric.setupActivity(SendMusicsActivity.class);
        // Five items are counted, but the size is only 512 + 1536 = 2048 bytes, shown as 2.00 KB.
        assertEquals("5 selected · 2.00 KB", ((TextView) picker.findViewById(R.id.tvSelectedCount)).getText().toString());
        picker.findViewById(R.id.btnSelectedFiles).performClick();
        ShadowActivity.IntentForResult review = shadowOf(picker).getNextStartedActivityForResult();

        SelectedFilesActivity screen = Robolectric.buildActivity(SelectedFilesActivity.class, review.intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler);
        // Only the two existing non-empty files are listed; the empty file, the missing file and
        // the folder stay selected but are not shown.
        assertEquals(Arrays.asList("drop.txt", "keep.pdf"), SendScreens.column(list, R.id.tvName));
        assertEquals("1.50 KB", ((TextView) SendScreens.row(list, 1).findViewById(R.id.tvSize)).getText().toString());

        // Deleting drop.txt unselects it: 4 items remain, and the size falls to keep.pdf's 1536
        // bytes, which is 1.50 KB.
        SendScreens.row(list, 0).findViewById(R.id.imgDelete).performClick();
        assertEquals(Arrays.asList("keep.pdf"), SendScreens.column(list, R.id.tvName));
        assertEquals(4, SelectionManager.getSelectedCount());
        assertEquals("4 selected · 1.50 KB", ((TextView) screen.findViewById(R.id.tvSelectedCount)).getText().toString());

        // Back returns RESULT_OK; the picker refreshes its bar only when that result is delivered
        // to it.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(picker).receiveResult(review.intent, Activity.RESULT_OK, new Intent());
        assertEquals("4 selected · 1.50 KB", ((TextView) picker.findViewById(R.id.tvSelectedCount)).getText().toString());
    }
}
