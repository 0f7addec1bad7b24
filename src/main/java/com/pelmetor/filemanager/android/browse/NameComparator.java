/*
 * Orders items by name, ignoring case by lowercasing both names, so "b.txt" sorts after "A.txt"
 * when ascending.
 */
package com.pelmetor.filemanager.android.browse;

import com.pelmetor.filemanager.mvvm.model.FileItem;

class NameComparator extends DirectionalComparator {
    public NameComparator(boolean ascending) {
        super(ascending);
    }

    @Override
    protected int compareItems(FileItem lValue, FileItem rValue) {
        return lValue.getName().toLowerCase().compareTo(rValue.getName().toLowerCase());
    }
}
