package com.pelmetor.sharetransferfile.activities.send;

import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;



import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers for the send screens: storage, files, list rows. */
public class SendScreens {

    /** A file of the given length under shared storage, folders made. */
    public static File file(String relativePath, int length) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[length]);
        }
        return file;
    }

    /** Idles the main looper, up to 5 s, until the list has rows; then lays it out. */
    public static RecyclerView laidOut(RecyclerView list) throws InterruptedException {
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        layout(list.getRootView());
        return list;
    }

    /** Measures and lays out a window's views (Robolectric draws no frames by itself). */
    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of one view in every row, in list order. */
    public static List<String> column(RecyclerView list, int textId) throws InterruptedException {
        laidOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    public static View row(RecyclerView list, int position) throws InterruptedException {
        return laidOut(list).getChildAt(position);
    }
}
