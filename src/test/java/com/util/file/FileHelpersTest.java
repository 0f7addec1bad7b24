/*
 * Checks FileSize and FileUtils text formats, the three FileSortOrder comparators on temporary
 * files, and that Pair with a null member can go in a HashSet.
 */
package com.util.file;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** com.util.file sizes and sort orders. */
public class FileHelpersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file(String name, int length, long modified) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[length]);
        }
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void sizesAndSortOrders() throws Exception {
        // Fixed so the expected decimal points hold on machines whose default locale formats
        // numbers otherwise.
        Locale.setDefault(Locale.US);
        assertEquals("512.00 B", FileSize.formatBytes(512));
        assertEquals("1.50 KB", FileSize.formatBytes(1536));
        assertEquals("5.00 MB", FileSize.formatBytes(5 * 1048576L));
        assertEquals("1.5 KiB", FileUtils.formatSize(1536, false));
        // 3725000 ms is 1 h 2 min 5 s, and the expected text holds only "01h 02m ".
        assertEquals("01h 02m ", FileUtils.formatDuration(3725000));
        assertEquals(".jpg", FileUtils.getExtension("a/b.JPG"));

        File b = file("b.txt", 30, 1000000000000L);
        File a = file("a.txt", 20, 1100000000000L);
        // Names, sizes and dates are set so each order differs. NAME puts "C.txt" first, so
        // capitals sort ahead of lower case; DATE runs newest first (a, b, c); SIZE runs smallest
        // first (10, 20, 30 bytes).
        File c = file("C.txt", 10, 900000000000L);
        List<File> files = new ArrayList<>(Arrays.asList(a, b, c));
        Collections.sort(files, FileSortOrder.NAME.getComparator());
        assertEquals(Arrays.asList(c, a, b), files);
        Collections.sort(files, FileSortOrder.DATE.getComparator());
        assertEquals(Arrays.asList(a, b, c), files);
        Collections.sort(files, FileSortOrder.SIZE.getComparator());
        assertEquals(Arrays.asList(c, a, b), files);
    }

    @Test
    public void pairsWithAMissingElementHashAndCompare() {
        // Two pairs with equal members and a null second are equal and hash alike, so the set
        // keeps one.
        assertEquals(1, new HashSet<>(Arrays.asList(new Pair<>("a", null), new Pair<>("a", null))).size());
    }
}
