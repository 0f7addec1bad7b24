package com.pelmetor.sharetransferfile;

import android.content.Context;

import com.guo.duoduo.transfer.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state of the share part: the files picked on the send screens (one entry per path),
 * the files of the running transfer, and the application context.
 */
public class SelectionManager {
    private static final List<MediaItem> selectedItems = new ArrayList<>();
    private static final List<MediaItem> transferFiles = new ArrayList<>();
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The live list; items are equal when their paths are.
     */
    public static List<MediaItem> getSelectedItems() {
        return selectedItems;
    }

    public static int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Adds the item once, or removes it.
     */
    public static void setSelected(MediaItem item, boolean selected) {
        if (selected) {
            if (!selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        } else {
            selectedItems.remove(item);
        }
    }

    public static List<MediaItem> getTransferFiles() {
        return transferFiles;
    }
}
