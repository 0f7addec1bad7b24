/*
 * Orders items by their files' last-modified time, oldest first when ascending; the base class
 * swaps the operands for descending order.
 */
package com.pelmetor.filemanager.android.browse;

import com.pelmetor.filemanager.mvvm.model.FileItem;

class DateComparator extends DirectionalComparator {
	public DateComparator(boolean ascending) {
		super(ascending);
	}
	@Override
	protected int compareItems(FileItem lValue, FileItem rValue) {
		return Long.valueOf(lValue.getFile().lastModified()).compareTo(rValue.getFile().lastModified());
	}
}
