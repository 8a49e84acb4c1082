package com.landaren.platform.utilities

import android.content.Context

/** Strings kept on the device in the preferences file that the caller names. */
object PreferenceUtils {

    @JvmStatic
    fun saveString(context: Context, file: String, key: String, value: String?) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun getString(context: Context, file: String, key: String): String? =
        context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null)
}
