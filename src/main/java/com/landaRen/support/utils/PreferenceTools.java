/*
 * Reads and writes strings and booleans in one private SharedPreferences file, fetched by name on
 * every call. A missing key reads as null or false.
 */
package com.landaRen.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's values kept on the device, in one SharedPreferences file. */
public final class PreferenceTools {
    private static final String FILE = "sdk_preferences";

    private PreferenceTools() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after the call sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }
}
