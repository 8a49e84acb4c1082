package com.dalvivex.sdk.platform.module.login.passport

/** Whether a third-party sign-in in the browser is under way. */
enum class AuthState {
    Other,
    Authing,
}
