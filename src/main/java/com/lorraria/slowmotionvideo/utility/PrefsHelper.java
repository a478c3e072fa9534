package com.lorraria.slowmotionvideo.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Thin wrapper over the default SharedPreferences of the given context.
 */
public class PrefsHelper {
    private SharedPreferences prefs;
    private String defaultValue = "";

    public PrefsHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

    }

    public int getIntPref(String key, int defaultValue) {
        int value = prefs.getInt(key, defaultValue);
        return value;
    }

    public String getStringPref(String key) {
        // Returns an empty string when the key is absent.
        String value = prefs.getString(key, defaultValue);
        return value;
    }

    public void putStringPref(String key, String value) {
        // apply writes to disk in the background; the new value is readable at once.
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return getIntPref(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putInt2(String key, int value) {
        putInt(key, value);
    }

    public String getString(String key) {
        return getStringPref(key);
    }

    public void putString(String key, String value) {
        putStringPref(key, value);
    }

}
