/*
 * Lists the string keys used to read switches and values from the combo client config, each as a
 * compile-time constant, with a few marked internal to keep them inside the module. Several Kotlin
 * names differ from their strings, for example DISABLE_PASTE_BOARD holds "disable_pasteboard", so
 * search by the string when tracing a key.
 */
package com.torvinor.support.constants

/**
 * Because these are const vals, each string is inlined into the calling code at compile time.
 * Changing a value means rebuilding every module that reads it, while renaming a constant leaves
 * the key string itself unchanged.
 */
object ComboConfigKeys {
    //combo 下发的配置
    const val COMBO_CLIENT_CONFIG = "combo_client_config"

    //是否启用谷歌 Credential 登录
    const val ENABLE_GOOGLE_CREDENTIAL_LOGIN = "enable_google_credential_login"

    /**
     * web端插入水印的功能开关
     */
    internal const val WATER_MARK_ENABLE_WEB_NOTICE = "watermark_enable_web_notice"

    /**
     * 是否绑定谷歌支付的 aid 与 uid
     */
    const val ENABLE_BIND_GOOGLE_PAY_AID_UID = "enable_bind_google_pay_aid_uid"

    /**
     * Kibana 数据库是否更新数据的标志
     */
    internal const val KIBANA_DB_IS_UPDATE = "kibana_db_is_update"

    /**
     * 公告 Joypad 支持开关
     */
    const val ENABLE_NOTICE_JOYPAD = "enable_notice_joypad"
    /**
     * 非公告类 webview 是否启用 JoyPad 支持，公告由[ENABLE_NOTICE_JOYPAD]控制。
     */
    const val ENABLE_WEBVIEW_JOYPAD = "enable_webview_joypad"
    /**
     * 是否禁用邮箱绑定跳过
     */
    const val DISABLE_EMAIL_BIND_SKIP = "disable_email_bind_skip"
    /**
     * 启用邮箱绑定提醒
     */
    const val EMAIL_BIND_REMIND = "email_bind_remind"
    /**
     * 邮箱绑定提醒间隔
     */
    const val EMAIL_BIND_REMIND_INTERVAL = "email_bind_remind_interval"
    /**
     * 是否禁用剪切板
     */
    const val DISABLE_PASTE_BOARD = "disable_pasteboard"
    /**
     * 登录流程通知配置
     */
    const val LOGIN_FLOW_NOTIFICATION = "login_flow_notification"

    const val VALS = "vals"
    /**
     * 支付平台 H5 加载限制
     */
    const val PAY_PLATFORM_H5_LOADING_LIMIT = "pay_platform_h5_loading_limit"

    //是否在切回游戏的时候重新请求焦点
    const val RESUME_UNITY_FOCUS = "resume_unity_focus"
    // 是否启用用户中心 V2
    @Deprecated("since 2.43")
    const val ENABLE_USER_CENTER_V2 = "enable_user_center_v2"

    // 下载文件的连接最大空闲时间
    const val HTTP_KEEP_ALIVE_TIME = "http_keep_alive_time"

    /**
     * webview 打点采样配置
     */
    const val WEB_VIEW_TRACK_DIVISOR = "webview_track_divisor"

    /**
     * 商品列表请求的工作模式
     */
    const val LIST_GOODS_WORK_MODE = "list_goods_work_mode"

    /**
     * 启动用户协议超时时间的配置
     */
    const val LAUNCH_USER_AGREEMENT_TIMEOUT = "launch_user_agreement_timeout"

    /**
     * 是否开启 google billing programs 支持
     */
    const val ENABLE_BILLING_PROGRAMS = "enable_billing_programs"

    /**
     * 是否禁用设备限制
     */
    const val DISABLE_DEVICE_LIMIT = "disable_device_limit"

    /**
     * 是否禁用静默通知的运营上报功能
     */
    const val DISABLE_SILENT_NOTIFY_REPORT = "disable_silent_notify_report"

    /**
     * 是否启用谷歌游戏服务
     */
    const val BOX_GOOGLE_GAME_SERVICE_SWITCH = "box_google_game_service_enable"

    /**
     * 获取谷歌商品信息重试次数配置
     */
    const val GET_GOOGLE_PRODUCT_INFO_RETRY_COUNT = "google_product_info_retry_count"

    /**
     * 分享 Pinterest、Twitter 的兼容配置
     */
    const val SHARE_PINTEREST_COMPAT_CONFIG = "share_pinterest_compat_config"
    /**
     * Covered by the compatibility doc above together with SHARE_PINTEREST_COMPAT_CONFIG, yet it
     * is a separate key string with its own value.
     */
    const val SHARE_TWITTER_COMPAT_CONFIG = "share_twitter_compat_config"

    /**
     * 根据地区控制是否开启登录注册协议弹框
     * */
    const val ENABLE_CONSENT_BY_COUNTRY = "enable_consent_by_country"

    /**
     * Has no doc of its own. It is one of three consent keys alongside ENABLE_CONSENT_BY_COUNTRY
     * and SET_CONSENT_FALSE_COUNTRY, and each is looked up by its own distinct string.
     */
    const val SET_CONSENT_BY_AGE_COUNTRY = "set_consent_by_age_country"

    /**
     * The word "false" here is part of the key name, not a Boolean value, so the key is read like
     * any other string key.
     */
    const val SET_CONSENT_FALSE_COUNTRY = "set_consent_false_country"

    /**
     * 是否开启公约弹框
     * */
    const val CONSENT_BANNER_ENABLE = "consent_banner_enable"

    /**
     * 注册后是否自动登录
     */
    const val ENABLE_REGISTER_AUTOLOGIN =  "enable_register_autologin"

    /**
     * 是否启用 google 取消回调
     * */
    const val ENABLE_GOOGLE_CANCEL_CALLBACK =  "enable_google_cancel_callback"
    /**
     * web checkout 支付类型开关
     * */
    const val ENABLE_WEB_CHECKOUT = "enable_web_checkout";
}
