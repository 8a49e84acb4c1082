/*
 * Holds the share module's constants in nested objects. These are function names built from a
 * common prefix, share field keys, numeric share types and platform codes, configuration key
 * strings, and one permission request code. Numeric platform codes in SharePlatform and
 * configuration names in ShareModuleKey are listed in the same order, one for one.
 */
package com.torvinor.module.share

object ShareConst {

    object FuncName {
        /**
         * Private prefix joined into each name at compile time, so SHARE is "share_share" and
         * GAME_INIT is "share_game_init".
         */
        private const val MODULE_NAME = "share_"

        const val SHARE = "${MODULE_NAME}share"
        const val GAME_INIT = "${MODULE_NAME}game_init"
    }

    /**
     * Field-name strings kept in one place so code that builds share data and code that reads it
     * spell each key the same way.
     */
    object ShareInfo {
        const val TITLE = "title"
        const val CONTENT = "content"
        const val URL_TITLE = "url_title"
        const val URL = "url"
        const val PLATFORM = "platform"
        const val IMAGES = "images"
        const val TYPE = "type"
        const val FORUM = "forum"
        const val TOPICS = "topics"
        const val POST = "post"
    }


    /**
     * Numbering starts at 1, so 0 matches no share type.
     */
    object ShareType {
        const val TEXT = 1            //文本
        const val IMAGE = 2           //图片
        const val WEB = 3             //网页
    }

    /**
     * Codes run without gaps from 1 to 17. Each one lines up with the CONFIG_ name at the same
     * position in ShareModuleKey, so a new platform needs an entry in both objects.
     */
    object SharePlatform {
        const val SINAWEIBO = 1       //sina weibo
        const val QQ = 2              //qq
        const val WECHAT = 3          //wechat
        const val TWITTER = 4         //twitter
        const val KAKAOSTORY = 5      //kakao story
        const val QZONE = 6           //qzone
        const val WECHATMOMENTS = 7   //wechat moments
        const val FACEBOOK = 8        //facebook
        const val INSTAGRAM = 9       //instagram
        const val WHATSAPP = 10       //whats app
        const val FACEBOOKMESSENGER = 11 //facebook_messenger
        const val MIHOYO_MIX = 12
        const val MIHOYO_PIC = 13
        const val MIHOYO_COMMENT = 14
        const val HOYOLAB_MIX = 15
        const val HOYOLAB_PIC = 16
        const val HOYOLAB_COMMENT = 17
    }

    object ShareModuleKey {
        const val SHARE_CONFIG = "share_config.json"

        /**
         * These are key names for looking up values, not the credential values themselves.
         */
        const val MOB_APPKEY = "mob_app_key"
        const val MOB_APPSECRET = "mob_app_secret"

        const val CONFIG_SINAWEIBO = "SinaWeibo"
        const val CONFIG_QQ = "QQ"
        const val CONFIG_WECHAT = "Wechat"
        const val CONFIG_TWITTER = "Twitter"
        const val CONFIG_KAKAOSTORY = "KakaoStory"
        const val CONFIG_QZONE = "QZone"
        const val CONFIG_WECHATMOMENTS = "WechatMoments"
        const val CONFIG_FACEBOOK = "Facebook"
        const val CONFIG_INSTAGRAM = "Instagram"
        const val CONFIG_WHATSAPP = "WhatsApp"
        const val CONFIG_FACEBOOKMESSENGER = "FacebookMessenger"
        const val CONFIG_MIHOYO_MIX = "MiHoYoMix"
        const val CONFIG_MIHOYO_PIC = "MiHoYoPic"
        const val CONFIG_MIHOYO_COMMENT = "MiHoYoComment"
        const val CONFIG_HOYOLAB_MIX = "HoYoLabMix"
        const val CONFIG_HOYOLAB_PIC = "HoYoLabPic"
        const val CONFIG_HOYOLAB_COMMENT = "HoYoLabComment"
    }

    object PermissonRequestCode {
        const val SHARE_ALL_PERMISSON_REQUEST_CODE = 100325
    }
}
