/*
 * Drives the search screen in Robolectric over real files. It types a query, reads the names the
 * list shows, ticks one row and checks the selection line. It then clears the field, presses the
 * search key and checks that a tap on a row starts no activity.
 */
package com.pelmetor.sharetransferfile.activities.send.search;

import com.pelmetor.TestSupport;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.pelmetor.sharetransferfile.activities.send.SendScreens;
import com.util.file.FileSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchFilesActivityTest {

    /** SearchFilesActivity: typing searches once the text rests, into the list the adapter shows. */
    @Test
    public void typingSearchesAndFillsTheShownList() throws Exception {
        TestSupport.reset();
        SendScreens.file("Docs/Report.pdf", 10);
        // "REPORT" must match "Report.pdf" and "old-report.txt" whatever their case.
        // old-report.txt lies one folder below Docs, so a search that stays on one level would
        // miss it, and notes.txt must be left out.
        SendScreens.file("Docs/Old/old-report.txt", 10);
        SendScreens.file("Docs/notes.txt", 10);

        SearchFilesActivity activity = Robolectric.setupActivity(SearchFilesActivity.class);
        ((EditText) activity.findViewById(R.id.edtSearch)).setText("REPORT");
        RecyclerView list = activity.findViewById(R.id.recycler);
        List<String> names = SendScreens.column(list, R.id.name);
        // Sorted so the check does not rest on search order; in String order "Report.pdf" comes
        // first because upper-case letters sort before lower-case ones.
        Collections.sort(names);
        assertEquals(Arrays.asList("Report.pdf", "old-report.txt"), names);

        SendScreens.row(list, 0).findViewById(R.id.checkbox).performClick();
        assertEquals(1, SelectionManager.getSelectedCount());
        // Both matches are 10 bytes, so the expected text (count 1, size of 10 bytes) holds
        // whichever file row 0 is.
        assertEquals(activity.getString(R.string.send_selected_count, 1, FileSize.formatBytes(10)),
                ((TextView) activity.findViewById(R.id.tvSelectedCount)).getText().toString());

        // Field cleared and the search key pressed: a tap on a row still on screen opens nothing.
        EditText field = activity.findViewById(R.id.edtSearch);
        field.setText("");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        list.getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
