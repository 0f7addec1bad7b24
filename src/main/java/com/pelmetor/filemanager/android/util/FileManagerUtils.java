/*
 * Static helpers for a file manager's Android screens: starting the main activity, opening URIs
 * with a fallback, broadcasting home-screen shortcuts and share choosers for a FileItem, picking
 * item icons, comparing file paths and collections, and restoring list scroll positions. The
 * private constructor on an abstract class keeps it from being instantiated, and all methods are
 * static and keep no state, so they can be called in any order. A few methods build on each other:
 * installShortcut renders the icon through drawableToBitmap, getLastChild delegates to
 * getChildFromEnd, and openUri calls itself once with the fallback.
 */
package com.pelmetor.filemanager.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelmetor.filemanager.R;
import com.pelmetor.filemanager.android.FileManagerApplication;
import com.pelmetor.filemanager.main.Main2Activity;
import com.pelmetor.filemanager.android.fragment.list.ScrollPosition;
import com.pelmetor.filemanager.mvvm.model.FileItem;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

public abstract class FileManagerUtils {

    private FileManagerUtils() {
    }

    /**
     * Splits on "/" and takes the last piece; split drops trailing empty strings, so
     * "/sdcard/Download/" gives "Download", while "/" splits to an empty array and yields "".
     */
    public static String getLastPathSegment(String absolutePath) {
        String[] split = absolutePath.split("/");
        return split.length > 0 ? split[split.length - 1] : "";
    }

    /**
     * If Main2Activity is already in the task, it is brought back with the activities above
     * it cleared, instead of starting a second instance.
     */
    public static void startFileManager(Activity activity) {
        Intent i = new Intent(activity, Main2Activity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(i);
    }

    /**
     * On ActivityNotFoundException with a non-empty fallback, it calls itself with a null
     * fallback, so there are at most two attempts; only the final failure is logged and shown as a
     * toast.
     */
    public static void openUri(Context c, @NonNull String uri, @Nullable String fallbackUri) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        try {
            i.setData(Uri.parse(uri));
            c.startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            if (TextUtils.isEmpty(fallbackUri)) {
                ErrorLogger.log(anfe);
                Toast.makeText(c, R.string.application_not_available, Toast.LENGTH_SHORT).show();
            } else {
                openUri(c, fallbackUri, null);
            }
        }
    }

    /**
     * The finally block builds and sends the broadcast whether or not the icon could be rendered.
     * If rendering throws, for example because createBitmap rejects a drawable with no intrinsic
     * size, the app's launcher icon resource is attached instead.
     */
    public static void installShortcut(FileItem item, Context c) {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, item.getName());
        try {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                    drawableToBitmap(c.getResources().getDisplayMetrics(), item.getIcon()));
        } catch (Exception e) {
            ErrorLogger.log(e);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(c.getApplicationContext(),
                            R.mipmap.ic_launcher));
        } finally {
            Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);
            int flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;

            // A directory gets only a file URI. A file also gets its MIME type, which lets the
            // system pick a viewer for that type.
            if (item.getFile().isDirectory()) {
                shortcutIntent.setData(Uri.fromFile(item.getFile()));
            } else {
                shortcutIntent.setDataAndType(
                        Uri.fromFile(item.getFile()),
                        item.getMimeType());
            }
            shortcutIntent.setFlags(flags);

            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

            c.sendBroadcast(shortcut);
        }
    }

    /**
     * Makes an ARGB_8888 bitmap at the drawable's intrinsic width and height with the display's
     * density, then draws the drawable onto it through a canvas.
     */
    private static Bitmap drawableToBitmap(DisplayMetrics dm, Drawable d) {
        Bitmap b = Bitmap.createBitmap(dm,
                d.getIntrinsicWidth(),
                d.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.draw(c);
        return b;
    }

    public static void shareItem(FileItem item, Context c) {
        String filename = item.getName();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType(item.getMimeType());
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, filename);
        // The stream URI comes from FileUriProvider rather than a raw file path. The chooser title
        // comes from resources, and a missing handler only produces a toast.
        sendIntent.putExtra(Intent.EXTRA_STREAM, FileUriProvider.getUri(item));
        Intent shareIntent =
                Intent.createChooser(sendIntent, c.getString(R.string.send_chooser_title));
        try {
            c.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(c, R.string.send_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Directories always get the folder icon and ignore mimeType. Other files use the resolver
     * held by the application object, so the application context must be a FileManagerApplication.
     */
    public static Drawable getItemIcon(Context c, String mimeType, File file) {
        if (file.isDirectory()) {
            return FileManagerUtils.getFolderIcon(c);
        } else {
            return ((FileManagerApplication) c.getApplicationContext())
                    .getIconResolver()
                    .resolveIcon(c, mimeType);
        }
    }

    public static Drawable getSdCardIcon(Context c) {
        return c.getDrawable(R.drawable.ic_item_sdcard);
    }

    private static Drawable getFolderIcon(Context c) {
        return c.getDrawable(R.drawable.ic_folder_primary_24dp);
    }

    /**
     * Counts the leading path segments both absolute paths share, not counting the empty segment
     * before the root slash. For /a/b/c and /a/b/d this returns 2, and it also returns 2
     * when /a/b/c is compared with /a/b.
     */
    public static int getCommonPathDepth(File file1, File file2) {
        String separatorRegex;

        // split takes a regex, so a backslash separator has to be escaped, while "/" can be used
        // as is.
        if (File.separatorChar == '\\') {
            separatorRegex = "\\\\";
        } else {
            separatorRegex = File.separator;
        }

        String[] file1Dirs = file1.getAbsolutePath().split(separatorRegex);
        String[] file2Dirs = file2.getAbsolutePath().split(separatorRegex);

        // index walks both segment arrays together. It moves forward on each match except file1's
        // last segment, and steps back one on a mismatch or when file2 runs out. For /a/b/c
        // against /a/b/d, "", a and b match and bring index to 3, then c differs from d and index
        // drops to 2.
        int index = 0;
        for (String item : file1Dirs) {
            if (file2Dirs.length <= index) {
                if (index > 0) {
                    index--;
                }
                break;
            } else if (!item.equals(file2Dirs[index])) {
                index--;
                break;
            } else if (!file1Dirs[file1Dirs.length - 1].equals(item)) {
                index++;
            }
        }

        return index;
    }

    public static int compareNesting(File f1, File f2) {
        // Returns 0 for null or empty paths and for identical paths. Otherwise it returns 1 when
        // f2's path starts with f1's. This is a plain string prefix test, so /a/bc counts as
        // nested under /a/b.
        if (f1 == null || f2 == null || f1.getAbsolutePath().equals("") ||
                f2.getAbsolutePath().equals("") || f1.getAbsolutePath().equals(f2.getAbsolutePath())) {
            return 0;
        }
        return f2.getAbsolutePath().startsWith(f1.getAbsolutePath()) ? 1 : -1;
    }

    public static boolean isItemChecked(AbsListView listView, int position) {
        // The SparseBooleanArray returns false for positions that were never recorded.
        return listView.getCheckedItemPositions().get(position);
    }

    public static boolean isApkMimeType(String mimeType) {
        return "application/vnd.android.package-archive".equals(mimeType);
    }

    public static boolean isImageMimeType(String mimeType) {
        // Compares only the part before the first slash, so "image/png" gives true and "video/mp4"
        // gives false.
        return "image".equals(mimeType.split("/")[0]);
    }

    /**
     * Restores the {@link ListView} scroll position to the previous state
     *
     * @param listView             list view in question
     * @param previousScrollState  scroll position index and vertical offset in pixels
     * @param previousScrollZoomed not used
     */
    public static void restoreScrollPosition(final AbsListView listView,
                                             final ScrollPosition previousScrollState,
                                             boolean previousScrollZoomed) {
        // A ListView restores the row and its pixel offset in one call. Other list types get the
        // work posted with zero delay, so it runs after the current pending layout pass.
        if (listView instanceof ListView) {
            listView.setSelectionFromTop(previousScrollState.index, previousScrollState.offset);
        } else {
            // other list views get the selection posted to the view
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int indexToSet = previousScrollState.index;
                    listView.setSelection(indexToSet);

                    // The first child supplies the row height. It is null when nothing is laid out
                    // yet, and then only the index is restored. For example, an offset of -70 with
                    // a 100-pixel row gives 70 > 50, so the next row is selected.
                    View child = listView.getChildAt(0);
                    if (child != null) {
                        int viewHeight = child.getHeight();
                        if (Math.abs(previousScrollState.offset) > viewHeight / 2) {
                            // offset exceeds half a row, so select the next row
                            listView.setSelection(indexToSet + 1);
                        }
                    }

                }
            }, 0);
        }
    }

    public static boolean isSamePathOrRoot(String path1, String path2) {
        // "/" splits into an empty array, so the root passes the length check for any path1. For
        // example, path1 "/sdcard" with path2 "/" returns true.
        String[] path2Segments = path2.split("/");

        return path2Segments.length <= path1.split("/").length &&
                (path2.equals(path1) || path2.equals("/"));
    }

    public static int makeExactMeasureSpec(int size) {
        // Packs size with EXACTLY mode, so a child given this spec in measure is forced to that
        // size.
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /**
     * @return last child of {@code viewGroup} or {@code null} if it has no children
     */
    @Nullable
    public static View getLastChild(ViewGroup viewGroup) {
        return getChildFromEnd(viewGroup, 0);
    }

    /**
     * @param viewGroup                ViewGroup
     * @param indexReversedFromTheEnd  0 means the last child, 1 the one before it etc.
     * @return child of {@code viewGroup} at CHILD_COUNT - ({@code indexReversedFromTheEnd} + 1) or
     * {@code null} if it has no children
     */
    @Nullable
    public static View getChildFromEnd(ViewGroup viewGroup, int indexReversedFromTheEnd) {
        // Only an empty group is checked here. An index past the first child gives getChildAt a
        // negative position, and getChildAt returns null for that.
        int childCount = viewGroup.getChildCount();
        if (childCount == 0) {
            return null;
        }
        return viewGroup.getChildAt(childCount - (indexReversedFromTheEnd + 1));
    }

    public static <T> int getCommonPrefixLength(@NonNull Collection<T> c1, @NonNull Collection<T> c2) {
        Iterator<T> i1 = c1.iterator();
        Iterator<T> i2 = c2.iterator();

        // Starts at -1 so that it holds the index of the last equal pair. Each loop test advances
        // both iterators before comparing, with equals called on c1's element.
        int countWhereLastEqual = -1;
        while (i1.hasNext() && i2.hasNext() && i1.next().equals(i2.next())) {
            countWhereLastEqual++;
        }

        // Both collections fully equal, including two empty ones, gives -1. Otherwise the result
        // is the prefix length: [a,b,c] against [a,b,d] stops at index 1 and returns 2, and [a,b]
        // against [a,b,c] also returns 2.
        if (c1.size() - 1 == countWhereLastEqual && c2.size() - 1 == countWhereLastEqual) {
            // c1 and c2 have equal elements
            return -1;
        } else {
            // ignore equal elements and change count to length
            return countWhereLastEqual + 1;
        }
    }
}
