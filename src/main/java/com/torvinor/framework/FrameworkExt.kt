package com.torvinor.framework

import com.torvinor.framework.utils.FrameworkTools

/** The string's integer value, or fallback when it is null or no integer. */
fun String?.toIntSafely(fallback: Int): Int = FrameworkTools.stringToIntSafely(this, fallback)
