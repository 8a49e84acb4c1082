package com.torvinor.module.passport.platform.os

/** The oversea passport module as other modules reach it (ComboInternal.passportPlatformOSInternal()). */
interface IPassportPlatformOSModuleInternal {
    /** Sets the passport's box and region cookies for the page at url. */
    fun setBoxAndRegionCookie(url: String)

    /** Sets the passport's age-check country cookie for the page at url. */
    fun setAgeGateCountryCookie(url: String)
}
