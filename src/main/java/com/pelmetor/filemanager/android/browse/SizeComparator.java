/*
 * Orders items by their files' length in bytes, smallest first when ascending; the base class
 * swaps the operands otherwise.
 */
package com.pelmetor.filemanager.android.browse;

import com.pelmetor.filemanager.mvvm.model.FileItem;

class SizeComparator extends DirectionalComparator {
	public SizeComparator(boolean ascending) {
		super(ascending);
	}
	@Override
	protected int compareItems(FileItem lValue, FileItem rValue) {
		return Long.valueOf(lValue.getFile().length()).compareTo(rValue.getFile().length());
	}
}
