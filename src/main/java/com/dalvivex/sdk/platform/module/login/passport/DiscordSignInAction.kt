package com.dalvivex.sdk.platform.module.login.passport

/**
 * These actions are related to the sign-in flow.
 */
internal sealed class DiscordSignInAction {
    data class Success(val accessToken: String) : DiscordSignInAction()

    /**
     * Holds DiscordLoginManager codes such as "-99" for a bad deep link and "-100" when no browser
     * could open.
     */
    data class Failure(val errorCode: String) : DiscordSignInAction()
}
