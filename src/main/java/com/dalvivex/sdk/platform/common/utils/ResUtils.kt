package com.dalvivex.sdk.platform.common.utils

import android.content.Context

object ResUtils {
    /** The app's string resource of that name, or null when it has none. */
    fun getString(context: Context, name: String): String? {
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id == 0) null else context.getString(id)
    }
}
