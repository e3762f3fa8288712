/*
 * Looks up one boolean in the app's default shared preferences; defaultValue comes back when that
 * key was never stored.
 */
package com.smsbackupandroid.lib;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's default preferences.
 */
public class SettingsHelper {

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }
}
