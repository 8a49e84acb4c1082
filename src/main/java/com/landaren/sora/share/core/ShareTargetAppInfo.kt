/*
 * Holds where a share is aimed: an explicit package name, a platform code kept as a string, and
 * the stage and reason recorded for a fallback. The package getter prefers the explicit name and
 * otherwise asks the companion lookup, which turns the platform code into a known Android package.
 */
package com.landaren.sora.share.core

/**
 * Because targetPackageName is a primary constructor property, it still counts in equals,
 * hashCode, copy and toString even though it is private.
 */
data class ShareTargetAppInfo(
    private var targetPackageName: String? = null,
    var targetPlatform: String? = null,
    var fallbackStage: String? = null,
    var fallbackReason: String? = null,
) {
    // Falls back to the known package of the target platform when no package name is set.
    fun getTargetPackageName(): String? =
        if (!targetPackageName.isNullOrBlank()) targetPackageName else getSimpleTargetPackageName(targetPlatform)

    companion object {
        // Never returns null: a null code or one not listed, such as "25" through "28", yields "".
        // Several codes share one package; for example "3", "7", "16" and "17" all give
        // com.tencent.mm.
        fun getSimpleTargetPackageName(targetPlatform: String?): String {
            return when (targetPlatform) {
                "1" ->  "com.sina.weibo"
                "2" -> {
                    "com.tencent.mobileqq"
                }

                "3" -> {
                    "com.tencent.mm"
                }

                "4" -> {
                    "com.twitter.android"
                }

                "5" -> {
                    "com.kakao.talk"
                }

                "6" -> {
                    "com.qzone"
                }

                "7" -> {
                    "com.tencent.mm"
                }

                "8" -> {
                    "com.facebook.katana"
                }

                "9" -> "com.instagram.android"
                "10" -> "com.whatsapp"
                "11" -> "com.facebook.katana"
                "12" -> "com.landaren.hyperion"
                "13" -> "com.reddit.frontpage"
                "14" -> "com.landaren.hoyolab"
                "15" -> "tv.danmaku.bili"
                "16" -> "com.tencent.mm"
                "17" -> "com.tencent.mm"
                "18" -> "com.tencent.mobileqq"
                "19" -> "com.qzone"
                "20", "21", "22" -> "com.ss.android.ugc.aweme"
                "23" -> "com.zhiliaoapp.musically"
                "24" -> "com.facebook.katana"
                "29" -> "jp.naver.line.android"
                "30" -> "com.discord"
                "31" -> "com.pinterest"
                else -> ""
            }
        }
    }
}
