/*
 * Reads and writes boolean settings by key, fetching the preferences afresh on each call; a key
 * that was never set reads back as the caller's default.
 */
package com.jalvino.anibytes.Utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalvino.anibytes.Applications.WhatsClean;

/**
 * The app's default shared preferences, reached through the WhatsClean application.
 */
public class SharedPreferencesManager {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(WhatsClean.getInstance());
    }

    public static boolean getBooleanPreference(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void setBooleanPreference(String key, boolean value) {
        // apply() updates the in-memory values at once and saves them to disk in the background,
        // reporting no success or failure.
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
