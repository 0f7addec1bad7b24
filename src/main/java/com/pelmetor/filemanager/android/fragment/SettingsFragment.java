/*
 * Shows the settings from xml/preferences and offers static readers of the stored values for the
 * folder lists. Each reader goes to the default shared preferences on every call, so a changed
 * setting applies on the next scan.
 */
package com.pelmetor.filemanager.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.pelmetor.filemanager.R;

/**
 * The settings screen (xml/preferences) and the readers of its values: hidden files, the sort
 * mode (1 name, 2 size, 3 date, 4 type) and the direction.
 */
public class SettingsFragment extends PreferenceFragment {
    static final String KEY_SHOW_HIDDEN = "show_hidden_files";
    static final String KEY_SORT_MODE = "sort_mode";
    static final String KEY_SORT_ASCENDING = "sort_ascending";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    /**
     * Hidden files stay hidden until the setting is switched on.
     */
    public static boolean isShowHiddenFiles(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SHOW_HIDDEN, false);
    }

    /**
     * The mode is stored as a string and parsed on each read; an unset mode gives "1", name order.
     */
    public static int getSortMode(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_SORT_MODE, "1"));
    }

    /**
     * Ascending order when the setting has never been set.
     */
    public static boolean isSortAscending(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SORT_ASCENDING, true);
    }
}
