/*
 * Holds the share module's constant tables in nested objects: config key strings and a config file
 * name, function names built from a common prefix, numeric content-type and platform codes, and
 * the field names of share data. Nothing here holds state or runs logic.
 */
package com.torvinor.module.share.sora

object ShareConst {
    /**
     * Keys are exact strings with mixed case, such as "Pinterest" beside "discord" and "tiktok",
     * so each value must be kept character for character wherever it is matched.
     */
    object ShareModuleKey {
        const val CONFIG_WECHAT = "Wechat"
        const val CONFIG_WECHAT_BYPASS = "WechatByPass"
        const val CONFIG_WECHATMOMENTS = "WechatMoments"
        const val CONFIG_QQ = "QQ"
        const val CONFIG_QQ_BYPASS = "BypassApproval"
        const val CONFIG_QZONE = "QZone"
        const val CONFIG_SINAWEIBO = "SinaWeibo"
        const val CONFIG_TWITTER = "Twitter"
        const val CONFIG_FACEBOOKMESSENGER = "FacebookMessenger"
        const val CONFIG_FACEBOOK = "Facebook"
        const val CONFIG_WHATSAPP = "WhatsApp"
        const val CONFIG_DISCORD = "discord"

        const val CONFIG_INSTAGRAM = "Instagram"
        const val CONFIG_MIHOYO_MYS = "MiHoYoMYS"
        const val CONFIG_MIHOYO_MYS_APPID = "appId"
        const val CONFIG_MIHOYO_MYS_GAMEID = "gameId"
        const val CONFIG_KAKAOSTORY = "KakaoStory"
        const val CONFIG_HOYOLAB = "HoYoLab"
        const val CONFIG_DOUYIN = "DouYin"
        const val CONFIG_TIKTOK = "tiktok"
        const val CONFIG_BILI_PIC_TEXT = "Bilibili"
        const val CONFIG_LINE = "line"
        const val CONFIG_PINTEREST = "Pinterest"
        const val CONFIG_XHS = "xhs"
        const val CONFIG_KUAISHOU = "kuaishou"
        /**
         * This one is a file name, share_config.json, not a platform key, though it sits in the
         * same object.
         */
        const val SHARE_CONFIG = "share_config.json"
        const val USE_INTENT = "use_intent"
        /**
         * Has the same string, "gameId", as CONFIG_MIHOYO_MYS_GAMEID, so both constants name the
         * same field wherever they are used.
         */
        const val CONFIG_HOYOLAB_GAME_ID = "gameId"
        const val CONFIG_HOYOLAB_BACK_TO_GAME_TIP = "backToGameTip"
    }

    object FuncName {
        const val MODULE_NAME = "share_"
        /**
         * Built by concatenation at compile time, so SHARE is "share_share" and GAME_INIT is
         * "share_game_init".
         */
        const val SHARE = MODULE_NAME + "share"
        const val GAME_INIT = MODULE_NAME + "game_init"
    }

    object ShareType {
        /**
         * Content kinds are 1 for text, 2 for image and 3 for web. These are plain Ints, so the
         * compiler will not stop a platform code from being passed where a type is expected.
         */
        const val TEXT = 1
        const val IMAGE = 2
        const val WEB = 3
    }

    /**
     * Codes run from 1 to 30 with no gaps or repeats, so a new platform needs 31 or higher to stay
     * distinct.
     */
    object SharePlatform {
        //新浪微博
        const val SINAWEIBO = 1
        //QQ好友
        const val QQ = 2
        //微信好友
        const val WECHAT = 3
        //twitter
        const val TWITTER = 4

        const val KAKAOSTORY = 5

        //QQ空间
        const val QZONE = 6
        //朋友圈
        const val WECHATMOMENTS = 7

        const val FACEBOOK = 8

        const val INSTAGRAM = 9

        const val WHATSAPP = 10

        const val FACEBOOKMESSENGER = 11

        const val MIHOYO_MIX = 12

        const val MIHOYO_PIC = 13

        const val MIHOYO_COMMENT = 14

        const val HOYOLAB_MIX = 15

        const val HOYOLAB_PIC = 16

        const val HOYOLAB_COMMENT = 17

        const val MIHOYO_INSTANT = 18
        //瞬时转发
        const val MIHOYO_FORWARD_INSTANT = 19
        //bili bili
        const val BILI_BILI = 20
        //Douyin
        const val DOUYIN = 21
        //抖音朋友
        const val DOUYIN_FRIEND = 22
        //TikTok
        const val TIKTOK = 23

        const val XHS_NOTE = 24

        const val HOYOLAB_TEMPLATE = 25
        //kuaishou 快手发布
        const val KUAISHOU_PUBLISH = 26
        //kuaishou IM发私信
        const val KUAISHOU_IM = 27
        //LINE
        const val LINE = 28
        //discord
        const val DISCORD = 29
        //Pinterest
        const val PINTEREST = 30
    }

    object ShareInfo {
        const val INSTANT_ID = "instant"

        const val URL = "url"

        const val TITLE = "title"

        const val CONTENT = "content"

        const val PLATFORM = "platform"

        const val TYPE = "type"

        const val SOURCE = "source"

        const val CATEGORY_ID = "category_id"

        const val TOPICS = "topics"

        const val URL_COVER = "url_cover"

        const val IMAGES = "images"

        const val POST = "post"

        const val FORUM = "forum"

        const val URL_TITLE = "url_title"

        /**
         * Its string is the plural "filter_templates", so search by that value rather than by the
         * constant name when tracing its use.
         */
        const val FILTER_TEMPLATE_ID = "filter_templates"

        const val EVENT_ID = "event_id"

        const val TEMPLATE_ID = "template_id"
    }
}
