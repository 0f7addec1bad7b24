package com.pelmetor.filemanager.android.browse;

import com.pelmetor.filemanager.mvvm.model.FileItem;

import java.util.Comparator;

abstract class DirectionalComparator implements Comparator<FileItem> {
	private boolean ascending = true;
	DirectionalComparator(boolean ascending) {
		this.ascending = ascending;
	}
	DirectionalComparator() {
		this(true);
	}
	@Override
	public int compare(FileItem lValue, FileItem rValue) {
		return compareDirected(lValue, rValue);
	}
	public int compareDirected(FileItem lValue, FileItem rValue) {
		// Descending swaps the arguments instead of negating the result, which stays correct even
		// if compareItems returns Integer.MIN_VALUE.
		return compareItems(ascending ? lValue : rValue, ascending ? rValue : lValue);
	}
	/** return (-) 0 or (+) based on lValue compared to rValue
	 * <ul><li>lvalue &lt; rvalue return -1</li><li>lvalue = rvalue return 0</li><li>lvalue > rvalue return +1</li></ul><p>
	 *
	 */
	protected abstract int compareItems(FileItem lValue, FileItem rValue);
}
