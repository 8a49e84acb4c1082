/*
 * Defines the callbacks for share outcomes. Each event has a deprecated abstract form without app
 * info and a newer form taking an optional ShareTargetAppInfo. The newer form's default body
 * forwards to the old one and drops the app info. Implementers must still implement every
 * deprecated method; overriding the newer ones is optional.
 */
package com.landaren.sora.share.core

interface ShareCallback {

    @Deprecated("请使用带有ShareTargetAppInfo参数的方法")
    fun onShareStart(platform: String)

    /**
     * Kotlin prefers a candidate that needs no default arguments. A call with only a platform
     * therefore resolves to the abstract one-parameter method, not this overload.
     */
    fun onShareStart(platform: String, targetAppInfo: ShareTargetAppInfo? = null) {
        onShareStart(platform)
    }

    @Deprecated("请使用带有ShareTargetAppInfo参数的方法")
    fun onShareSuccess(platform: String)

    fun onShareSuccess(platform: String, targetAppInfo: ShareTargetAppInfo? = null) {
        onShareSuccess(platform)
    }

    @Deprecated("请使用带有ShareTargetAppInfo参数的方法")
    fun onShareFailure(platform: String, code: Int, msg: String)

    fun onShareFailure(
        platform: String,
        code: Int,
        msg: String,
        targetAppInfo: ShareTargetAppInfo? = null
    ) {
        onShareFailure(platform, code, msg)
    }

    @Deprecated("请使用带有ShareTargetAppInfo参数的方法")
    fun onShareCancel(platform: String)

    fun onShareCancel(platform: String, targetAppInfo: ShareTargetAppInfo? = null) {
        onShareCancel(platform)
    }

    @Deprecated("请使用带有ShareTargetAppInfo参数的方法")
    fun onPlatformNotInstall(platform: String)

    fun onPlatformNotInstall(platform: String, targetAppInfo: ShareTargetAppInfo? = null) {
        onPlatformNotInstall(platform)
    }

    @Deprecated("请使用带有ShareTargetAppInfo参数的方法")
    fun onShareUnSupported(platform: String, shareType: String, msg: String)

    fun onShareUnSupported(
        platform: String,
        shareType: String,
        msg: String,
        targetAppInfo: ShareTargetAppInfo? = null
    ) {
        onShareUnSupported(platform, shareType, msg)
    }

}
