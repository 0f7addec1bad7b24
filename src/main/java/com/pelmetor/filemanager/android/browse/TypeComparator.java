/*
 * Orders items by the natural order of their getType values; the base class swaps the operands for
 * descending order.
 */
package com.pelmetor.filemanager.android.browse;

import com.pelmetor.filemanager.mvvm.model.FileItem;

class TypeComparator extends DirectionalComparator {
	public TypeComparator(boolean ascending) {
		super(ascending);
	}
	@Override
	protected int compareItems(FileItem lValue, FileItem rValue) {
		return lValue.getType().compareTo(rValue.getType());
	}
}
