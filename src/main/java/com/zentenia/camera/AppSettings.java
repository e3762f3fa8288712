/*
 * Holds five panel settings, each a static getter and setter pair over one private preference
 * file. Every setter commits synchronously, so a getter called right after it already sees the new
 * value.
 */
package com.zentenia.camera;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings of the home screen's panel, kept in the "app_settings" preferences.
 */
public class AppSettings {

    /**
     * Fetched anew on each call; the platform keeps one instance per file name, so every method
     * here reads and writes the same stored values.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static int getResolution(Context context) {
        // Reads as 1 until something is stored; the setter stores any int as given, with no range
        // check.
        return prefs(context).getInt("resolution", 1);
    }

    public static void setResolution(Context context, int resolution) {
        prefs(context).edit().putInt("resolution", resolution).commit();
    }

    public static boolean isSaveOriginal(Context context) {
        return prefs(context).getBoolean("saveOriginal", false);
    }

    public static void setSaveOriginal(Context context, boolean value) {
        prefs(context).edit().putBoolean("saveOriginal", value).commit();
    }

    public static boolean isDoSquarePhoto(Context context) {
        return prefs(context).getBoolean("doSquarePhoto", false);
    }

    public static void setDoSquarePhoto(Context context, boolean value) {
        prefs(context).edit().putBoolean("doSquarePhoto", value).commit();
    }

    public static boolean isDoGenerateMovie(Context context) {
        return prefs(context).getBoolean("doGenerateMovie", false);
    }

    public static void setDoGenerateMovie(Context context, boolean value) {
        prefs(context).edit().putBoolean("doGenerateMovie", value).commit();
    }

    public static int getFramesNumber(Context context) {
        // Defaults to two frames when unset; setFramesNumber accepts any int, including zero or a
        // negative value.
        return prefs(context).getInt("framesNumber", 2);
    }

    public static void setFramesNumber(Context context, int framesNumber) {
        prefs(context).edit().putInt("framesNumber", framesNumber).commit();
    }
}
