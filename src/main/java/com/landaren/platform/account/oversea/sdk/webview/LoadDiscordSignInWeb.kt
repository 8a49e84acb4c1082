package com.landaren.platform.account.oversea.sdk.webview

/** The passport's Discord sign-in page for one attempt (messageId) and the asked scope. */
fun loadDiscordSignInWeb(messageId: String, scope: String): String = DiscordSignInUrl(messageId, scope).url()
