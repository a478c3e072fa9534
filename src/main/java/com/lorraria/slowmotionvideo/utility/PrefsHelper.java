/*
 * Thin wrapper over the context's default SharedPreferences, so every instance reads and writes
 * the same store. Writes use apply, which updates memory at once and saves to disk in the
 * background; getString returns the empty default when a key is missing.
 */
package com.lorraria.slowmotionvideo.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {
    private SharedPreferences prefs;
    private String defaultValue = "";

    public PrefsHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public String getString(String key) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

}
