package com.dalvivex.sdk.platform.common.utils

import java.util.Locale

object CountryUtils {
    /** The device's country (ISO code), or null when it has none. */
    fun getCountry(): String? = Locale.getDefault().country.takeIf { it.isNotEmpty() }
}
