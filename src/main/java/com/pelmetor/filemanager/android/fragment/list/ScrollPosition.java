package com.pelmetor.filemanager.android.fragment.list;

/**
 * A list's scroll state: the first visible row and its top offset in pixels.
 */
public class ScrollPosition {
    public int index;
    public int offset;
}
