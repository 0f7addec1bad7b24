/*
 * A checkbox whose checked state can be set in code without firing its change listener. It keeps a
 * copy of the listener last set, because the platform checkbox offers no way to read it back.
 */
package com.pelmetor.sharetransferfile.views;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

public class EnhancedCheckBox extends AppCompatCheckBox implements ProgrammaticallyCheckable {
	private OnCheckedChangeListener checkedChangeListener = null;

	public EnhancedCheckBox(Context context) {
		super(context);
	}

	public EnhancedCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EnhancedCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Remembers the listener last set, so setCheckedProgrammatically puts that one back.
	 */
	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		checkedChangeListener = listener;
		super.setOnCheckedChangeListener(listener);
	}

	@Override
	public void setCheckedProgrammatically(boolean checked) {
		// Detaches the listener so setChecked does not notify it, then puts the remembered one
		// back, which is null if none was ever set.
		super.setOnCheckedChangeListener(null);
		super.setChecked(checked);
		super.setOnCheckedChangeListener(checkedChangeListener);
	}
}
