package com.landaren.combo.ad

import com.torvinor.framework.utils.ComboLog

/**
 * Whether this device is on the analytics blacklist, as the latest blacklist config (switch and
 * version) says: a blacklisted device reports nothing.
 */
object AnalyticsBlacklistHelper {
    private var inBlacklist = false

    fun init(isEnable: Boolean, version: Int) {
        inBlacklist = isEnable
        ComboLog.d("analytics blacklist $isEnable, version $version")
    }

    fun isInBlacklist(): Boolean = inBlacklist

    /** Reporting as requested, unless the device is blacklisted. */
    fun isReportEnable(requested: Boolean): Boolean = requested && !inBlacklist
}
