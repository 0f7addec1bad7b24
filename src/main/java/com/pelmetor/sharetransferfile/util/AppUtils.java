/*
 * Thin static wrappers over the app's default SharedPreferences; each call fetches the preferences
 * again, and a missing key yields the caller's default.
 */
package com.pelmetor.sharetransferfile.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Values kept in the app's default preferences (alias, rate prompt flags, ...).
 */
public class AppUtils {

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() makes the new value visible to later reads at once and writes it to disk in the
        // background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        // Returns defValue only when the key is absent.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }
}
