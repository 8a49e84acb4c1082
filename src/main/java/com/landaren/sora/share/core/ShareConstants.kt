/*
 * Collects the share module's constants: the ordered list of platform implementation class names,
 * platform and share type codes as numeric strings, negative error codes and per-platform file
 * size limits in bytes. The class names are plain strings, so renaming or moving a platform class
 * does not fail compilation. This list has to be kept in step by hand.
 */
package com.landaren.sora.share.core

object ShareConstants {

    /**
     * 平台实现类列表，保证顺序
     */
    val PLATFORMS = listOf(
        "com.landaren.sora.share.weibo.WeiboPlatform",
        "com.landaren.sora.share.qq.QQPlatform",
        "com.landaren.sora.share.weixin.WeixinFriendPlatform",
        "com.landaren.sora.share.twitter.TwitterPlatform",
        "com.landaren.sora.share.kakao.KakaoStoryPlatform",
        "com.landaren.sora.share.qq.QZonePlatform",
        "com.landaren.sora.share.weixin.WeixinTimelinePlatform",
        "com.landaren.sora.share.facebook.FacebookPlatform",
        "com.landaren.sora.share.instagram.InstagramPlatform",
        "com.landaren.sora.share.whatsapp.WhatsAppPlatform",
        "com.landaren.sora.share.hyperion.HyperionPlatform",
        "com.landaren.sora.share.reddit.RedditPlatform",
        "com.landaren.sora.share.hoyolab.HoyolabPlatform",
        "com.landaren.sora.share.bilibili.BiliSharePlatform",
        "com.landaren.sora.share.weixin.bypass.WeiXinBypassFriendPlatform",
        "com.landaren.sora.share.weixin.bypass.WeiXinBypassTimelinePlatform",
        "com.landaren.sora.share.qq.bypass.QQByPassPlatform",
        "com.landaren.sora.share.qq.bypass.QZoneByPassPlatform",
        "com.landaren.sora.share.douyin.DouyinPlatform",
        "com.landaren.sora.share.douyin.DouyinIMPlatform",
        "com.landaren.sora.share.douyin.DouyinIntentPlatform",
        "com.landaren.sora.share.tiktok.TikTokPlatform",
        "com.landaren.sora.share.facebook.intent.FacebookIntentPlatform",
        "com.landaren.sora.share.system.SystemPlatform",
        "com.landaren.sora.share.xhs.XHSPlatform",
        "com.landaren.sora.share.kuaishou.KuaishouPlatform",
        "com.landaren.sora.share.kuaishou.KuaishouIMPlatform",
        "com.landaren.sora.share.line.LinePlatform",
        "com.landaren.sora.share.discord.DiscordPlatform",
        "com.landaren.sora.share.pinterest.PinterestPlatform"
    )

    const val META_KEY_FILE_PROVIDER = "ShareFileProvider"
    /**
     * 32 * 1000 = 32,000 bytes. This is a decimal count, unlike FileLimit, which uses multiples of
     * 1024.
     */
    const val MAX_SIZE_OF_THUMB = 32 * 1000L

    /**
     * Codes run from "1" to "31" with no gaps. PLATFORMS follows the same order but has no class
     * for MESSENGER, so a code is not a list index: WHATSAPP "10" is at index 9, while HYPERION
     * "12" is at index 10. Because the codes are strings, sorting them as text puts "10" before
     * "2".
     */
    object SharePlatformConst {
        const val SINA_WEIBO = "1"
        const val QQ_FRIENDS = "2"
        const val WECHAT_FRIENDS = "3"
        const val TWITTER = "4"
        const val KAKAO_STORY = "5"
        const val QQ_ZONE = "6"
        const val WECHAT_TIMELINE = "7"
        const val FACEBOOK = "8"
        const val INSTAGRAM = "9"
        const val WHATSAPP = "10"
        const val MESSENGER = "11"
        const val HYPERION = "12"
        const val REDDIT = "13"
        const val HOYOLAB = "14"
        const val BILIBILI = "15"

        const val WECHAT_FRIENDS_BYPASS = "16"
        const val WECHAT_TIMELINE_BYPASS = "17"
        const val QQ_FRIENDS_BYPASS = "18"
        const val QQ_ZONE_BYPASS = "19"
        const val DOUYIN = "20"
        const val DOUYIN_IM = "21"
        const val DOUYIN_INTENT = "22"
        const val TIKTOK = "23"
        const val FACEBOOK_INTENT = "24"
        const val SYSTEM = "25"
        const val XHS = "26"

        const val KUAISHOU_PUBLISH = "27"
        const val KUAISHOU_IM = "28"

        const val LINE = "29"
        const val DISCORD = "30"
        const val PINTEREST = "31"


    }

    /**
     * Share type codes form a separate space from platform codes, so ShareTypeConst.HYPERION "4"
     * is not SharePlatformConst.HYPERION "12".
     */
    object ShareTypeConst {
        const val TEXT = "1"
        const val IMAGE = "2"
        const val WEB_PAGE = "3"
        const val HYPERION = "4"
        const val MULTI_IMAGES = "5"
        const val BILI_BILI = "6"
    }

    /**
     * The values run from -1 to -5, one per constant, with no repeats.
     */
    object ShareError {
        const val ERROR_UNKNOWN = -1
        const val ERROR_ARGUMENT = -2
        const val ERROR_CALL_INIT_FIRST = -3
        const val ERROR_QQ_CANNOT_SHARE_TEXT = -4
        const val ERROR_KUAISHOU_UNSUPPORT_MULTI_IMAGES = -5
    }

    /**
     * Limits are in bytes, built from multiples of 1024. For example, QQ is 5*1024*1024 =
     * 5,242,880 bytes. The L suffix makes each value a Long.
     */
    object FileLimit {
        const val QQ = 5*1024*1024L
        const val WeChat = 10*1024*1024L
        const val WeChatMoments = 10*1024*1024L
        const val TWITTER = 3*1024*1024L
        const val SinaWeibo = 2*1024*1024L
        const val HoYoLabPIC = 10*1024*1024L
        const val MiHoYoMIX = 2*1024*1024L
        const val MiHoYoPIC = 2*1024*1024L
        const val MiHoYoComment = 2*1024*1024L
    }

}
