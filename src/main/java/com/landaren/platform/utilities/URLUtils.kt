package com.landaren.platform.utilities

import android.net.Uri

object URLUtils {
    /** The url with the query parameter key=value added. */
    fun addURLQuery(url: String, key: String, value: String): String =
        Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString()
}
