/*
 * Checks the image picker. A fake media store holds three photos in two folders, with numbers that
 * set their order; SendImagesActivity shows an all-photos tab and an albums tab, an album opens
 * AlbumActivity, and a photo there opens ImagesDetailActivity's pager. All three screens read and
 * write the same SelectionManager selection, so a check made on one must show on the others once
 * they rebind or receive a result.
 */
package com.pelmetor.sharetransferfile.activities.send.images;

import com.pelmetor.TestSupport;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.activities.send.SendScreens;
import com.pelmetor.sharetransferfile.media.FakeMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeMediaStore.PostedQueries.class)
public class SendImagesActivityTest {
    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        a = SendScreens.file("DCIM/Camera/a.jpg", 30);
        b = SendScreens.file("DCIM/Camera/b.jpg", 20);
        c = SendScreens.file("Pictures/c.png", 10);
        // The files are added out of order (b, c, a), so the newest-first order checked later
        // comes from their numbers, 300, 200 and 100, not from insertion order.
        FakeMediaStore.install().add(b, 200).add(c, 100).add(a, 300);
    }

    private <T extends Fragment> T tab(SendImagesActivity activity, Class<T> type) {
        // Laying out the decor view lets the pager attach its tab fragments before they are looked
        // up by type.
        SendScreens.layout(activity.getWindow().getDecorView());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type + " not shown");
    }

    private static boolean checked(RecyclerView list, int position) throws Exception {
        return ((CheckBox) SendScreens.row(list, position).findViewById(R.id.checkbox)).isChecked();
    }

    private static List<String> paths(List<MediaItem> items) {
        List<String> paths = new ArrayList<>();
        for (MediaItem item : items) paths.add(item.getPath());
        return paths;
    }

    /** Photos newest first, albums by name; an album check, its grid and the pager share one selection. */
    @Test
    public void photosAlbumsAlbumGridAndDetailPager() throws Exception {
        SendImagesActivity activity = Robolectric.setupActivity(SendImagesActivity.class);
        AllPhotosFragment photos = tab(activity, AllPhotosFragment.class);
        AlbumListFragment albums = tab(activity, AlbumListFragment.class);
        assertEquals(3, SendScreens.laidOut(photos.recyclerView).getChildCount());
        // The order a, b, c follows the numbers 300, 200, 100, newest first.
        assertEquals(Arrays.asList(a.getPath(), b.getPath(), c.getPath()), paths(photos.selectedFiles));
        assertEquals(Arrays.asList("Camera", "Pictures"), SendScreens.column(albums.recyclerView, R.id.txtName));
        // Camera holds a.jpg and b.jpg, so its row reads 2 photos.
        assertEquals("2 photos", ((TextView) SendScreens.row(albums.recyclerView, 0).findViewById(R.id.txtSize)).getText().toString());

        SendScreens.row(albums.recyclerView, 0).findViewById(R.id.checkbox).performClick();
        // Checking the Camera album selects the folder path first and then each photo in it,
        // newest first: 3 items in all.
        assertEquals(Arrays.asList(a.getParent(), a.getPath(), b.getPath()), paths(SelectionManager.getSelectedItems()));
        assertTrue(((TextView) activity.findViewById(R.id.tvSelectedCount)).getText().toString().startsWith("3 selected"));
        // The photos tab reflects the album check: a.jpg at row 0 is checked, and c.jpg at row 2,
        // from Pictures, is not.
        assertTrue(checked(photos.recyclerView, 0));
        assertFalse(checked(photos.recyclerView, 2));

        SendScreens.row(albums.recyclerView, 0).performClick();
        // Tapping the album row starts AlbumActivity; building it from that intent tells it which
        // album to show.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView grid = SendScreens.laidOut(album.recyclerView);
        // The album grid holds only its own two photos, and both start checked because of the
        // shared selection.
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), paths(album.selectedFiles));
        assertTrue(checked(grid, 0) && checked(grid, 1));

        SendScreens.row(grid, 0).findViewById(R.id.ivPhoto).performClick();
        Intent open = shadowOf(album).getNextStartedActivity();
        ImagesDetailActivity detail = Robolectric.buildActivity(ImagesDetailActivity.class, open).setup().get();
        SendScreens.layout(detail.getWindow().getDecorView());
        assertEquals("a.jpg", ((TextView) detail.findViewById(R.id.tvPhotoName)).getText().toString());
        // The pager pages through the album's two photos and opens on the tapped a.jpg.
        assertEquals(2, detail.pager.getAdapter().getCount());
        CheckBox box = detail.findViewById(R.id.checkbox);
        assertTrue(box.isChecked());
        box.performClick();
        // Unchecking a.jpg in the pager removes it from the selection at once.
        assertFalse(SelectionManager.getSelectedItems().contains(new MediaItem(a.getPath())));

        // The grid rebinds only when the pager's result is delivered; then a.jpg shows unchecked
        // and the count is 2, the folder and b.jpg.
        shadowOf(album).receiveResult(open, Activity.RESULT_OK, new Intent());
        assertFalse(checked(grid, 0));
        assertTrue(((TextView) album.findViewById(R.id.tvSelectedCount)).getText().toString().startsWith("2 selected"));
    }

    /** A photo opened in the detail pager but not among the loaded photos closes the pager. */
    @Test
    public void detailOfAPhotoNotListedCloses() throws Exception {
        // new.jpg exists on disk but not in the fake store, so the pager cannot find it among the
        // loaded photos.
        Intent open = new Intent().putExtra(ImagesDetailActivity.EXTRA_PATH, SendScreens.file("DCIM/Camera/new.jpg", 5).getPath())
                .putExtra(ImagesDetailActivity.EXTRA_IS_ALBUM, true);
        ImagesDetailActivity detail = Robolectric.buildActivity(ImagesDetailActivity.class, open).setup().get();
        SendScreens.layout(detail.getWindow().getDecorView());
        assertTrue(detail.isFinishing());
    }

    /** AlbumListFragment: a reload (after a deletion) lists each album once. */
    @Test
    public void albumsDoNotDoubleOnReload() throws Exception {
        SendImagesActivity activity = Robolectric.setupActivity(SendImagesActivity.class);
        AlbumListFragment albums = tab(activity, AlbumListFragment.class);
        // Reporting a deletion reloads from the same store; each album must be listed once, not
        // appended to the previous list.
        albums.onFilesDeleted(new ArrayList<>(Arrays.asList("/gone.jpg")));
        SendScreens.layout(activity.getWindow().getDecorView());
        assertEquals(Arrays.asList("Camera", "Pictures"), SendScreens.column(albums.recyclerView, R.id.txtName));
    }
}
