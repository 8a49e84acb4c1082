/*
 * Collects the string keys the module uses: the storage file name, stored protocol and launch
 * flags, a dialog style key, source module and function names, and advertising-agreement fields.
 */
package com.torvinor.module.ua.constants

object Keys {
    //全局存储文件名
    const val NAME: String = "user_agreement"


    //key
    const val PRIVACY_KEY: String = "privacy"
    const val ONLY_ACCEPT_KEY: String = "only_accept"
    const val UPDATE_MAJOR_KEY: String = "update_major"
    const val LAUNCH_KEY_DEFAULT: String = "launch_key_default"
    /**
     * Has the same text as NAME, but NAME names the storage file while this one is listed as a
     * key.
     */
    const val USER_AGREEMENT_KEY: String = "user_agreement"

    const val IS_ON_LAUNCH: String = "is_on_launch"

    /**
     * Ends in an underscore, the same shape as FuncName.MODULE_NAME, which is used as a prefix.
     */
    const val LOCAL_KEY: String = "protocol_"
    const val IS_FIRST: String = "is_first"
    /**是否已经展示过UA*/
    const val IS_UA_FIRST: String = "is_ua_first"

    //UI
    const val DIALOG_STYLE: String = "dialog_style"


    //feature
    const val SOURCE_MODULE_NAME: String =
        "source_module_name"
    const val SOURCE_FUC_NAME: String =
        "source_fuc_name"


    //广告用户协议
    const val AGREEMENT_TYPE: String = "agreement_type" // 用户协议类型
    const val USER_STATUS_AD_AGREEMENT: String = "user_status_ad_agreement" // 用户状态
    const val TITLE_AD_AGREEMENT: String = "title_ad_agreement" // 用户协议标题
    const val REASON_SHOW_AD_AGREEMENT: String = "reason_show_ad_agreement" // 展示原因
    const val URL_AD_AGREEMENT: String = "url_ad_agreement" // 用户协议链接
    //跳转type
    const val TYPE: String = "type"
}
