/*
 * Contract for views that can change their checked state without notifying listeners.
 */
package com.pelmetor.sharetransferfile.views;

interface ProgrammaticallyCheckable {
	void setCheckedProgrammatically(boolean checked);
}
