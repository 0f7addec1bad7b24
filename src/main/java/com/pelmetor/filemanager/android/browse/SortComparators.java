package com.pelmetor.filemanager.android.browse;

import com.pelmetor.filemanager.mvvm.model.FileItem;

import java.util.Comparator;

/**
 * Creates the comparators used to sort files and folders for the selected sort mode.
 * Returns null for an unknown sort mode.
 */
class SortComparators {
	private static final int SORT_BY_NAME = 1;
	private static final int SORT_BY_SIZE = 2;
	private static final int SORT_BY_DATE = 3;
	private static final int SORT_BY_TYPE = 4;

    /**
     * Returns null for an unknown mode, and Collections.sort then falls back to the items' natural
     * ordering.
     */
    public static Comparator<FileItem> createComparator(int sortMode, boolean ascending) {
        Comparator<FileItem> comparator = null;
        switch (sortMode) {
			case SORT_BY_NAME:
				comparator = new NameComparator(ascending);
				break;
			case SORT_BY_SIZE:
				comparator = new SizeComparator(ascending);
				break;
			case SORT_BY_DATE:
				comparator = new DateComparator(ascending);
				break;
			case SORT_BY_TYPE:
				comparator = new TypeComparator(ascending);
				break;
		}
        return comparator;
    }

    // folders are sorted by date or otherwise by name
    public static Comparator<FileItem> createFolderComparator(int sortMode, boolean ascending) {

        // Size and type have no meaning for folders here, so both fall back to name. An unknown
        // mode returns null.
        Comparator<FileItem> retVal = null;
        switch (sortMode) {
			case SORT_BY_NAME:
				retVal = new NameComparator(ascending);
				break;
			case SORT_BY_SIZE:
				retVal = new NameComparator(ascending);
				break;
			case SORT_BY_DATE:
				retVal = new DateComparator(ascending);
				break;
			case SORT_BY_TYPE:
				retVal = new NameComparator(ascending);
				break;
		}
        return retVal;
    }

}
