/*
 * Thin wrapper that stores strings by key in a private SharedPreferences file named
 * SboxPreference.
 */
package com.melreLia.monitor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings, such as the last server addresses.
 */
public class SboxSharePreference {

    private static final String PREF_NAME = "SboxPreference";
    private final SharedPreferences preferences;

    public SboxSharePreference(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key reads as the empty-string default rather than null.
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // commit writes synchronously on the calling thread, so the value is stored by the time
        // this returns.
        preferences.edit().putString(key, value).commit();
    }
}
