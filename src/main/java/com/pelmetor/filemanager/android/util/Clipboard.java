package com.pelmetor.filemanager.android.util;

import com.pelmetor.filemanager.mvvm.model.FileItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The files cut or copied for the next paste; one per process (FileManagerApplication). A paste of
 * cut files empties it; copied files stay for further pastes.
 */
public class Clipboard {
    /** Image levels of the paste picture: copy 0, cut 1. */
    public static final int LEVEL_COPY = 0;
    public static final int LEVEL_CUT = 1;

    private final List<FileItem> items = new ArrayList<>();
    private boolean cutMode;

    public void cut(List<FileItem> files) {
        set(files, true);
    }

    public void copy(List<FileItem> files) {
        set(files, false);
    }

    private void set(List<FileItem> files, boolean cut) {
        items.clear();
        items.addAll(files);
        cutMode = cut;
    }

    public boolean hasContent() {
        return !items.isEmpty();
    }

    /**
     * Drops the items whose files are gone since they were cut or copied.
     */
    public void prepare() {
        Iterator<FileItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().getFile().exists()) {
                iterator.remove();
            }
        }
    }

    public int getImageLevel() {
        return cutMode ? LEVEL_CUT : LEVEL_COPY;
    }

    public boolean isCut() {
        return cutMode;
    }

    public List<FileItem> getItems() {
        return new ArrayList<>(items);
    }

    public void clear() {
        items.clear();
    }
}
