package com.landaren.platform.account.oversea.sdk

/** What signing out does with the account in the sign-in history kept on the device. */
enum class SignOutStrategy {
    KEEP_IN_HISTORY,
    REMOVE_FROM_HISTORY,
}

/** The product the passport serves. */
enum class HoYoverseProducts {
    GAME,
}

/** Colour scheme of the passport's web pages. */
enum class WebviewTheme {
    LIGHT,
    DARK,
}
