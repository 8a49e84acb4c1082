package com.landaren.combo.ugc

/**
 * Keys for localized text lookup, not display text. MYS and HYL use separate keys, and HYL has no
 * privacy or bold entry here, so callers must pick keys per variant.
 */
internal object UgcMultiLanguage {

    // MYS 用户协议
    const val UGC_BBS_AGREEMENT_UA_MYS = "ugc_bbs_agreement_ua_mys"

    // MYS 隐私协议
    const val UGC_BBS_AGREEMENT_PRIVACY_MYS = "ugc_bbs_agreement_privacy_mys"

    // MYS 手柄 用户协议 tip
    const val UGC_BBS_AGREEMENT_GAMEPAD_TIP_UA_MYS = "ugc_bbs_agreement_gamepad_tip_ua_mys"

    // MYS 手柄 隐私协议 tip
    const val UGC_BBS_AGREEMENT_GAMEPAD_TIP_PRIVACY_MYS = "ugc_bbs_agreement_gamepad_tip_privacy_mys"

    // HYL 用户协议
    const val UGC_BBS_AGREEMENT_UA_HYL = "ugc_bbs_agreement_ua_hyl"

    // HYL 手柄 用户协议 tip
    const val UGC_BBS_AGREEMENT_GAMEPAD_TIP_UA_HYL = "ugc_bbs_agreement_gamepad_tip_ua_hyl"

    // 标题
    const val UGC_BBS_AGREEMENT_TITLE = "ugc_bbs_agreement_title"

    // HYL 内容
    const val UGC_BBS_AGREEMENT_CONTENT_HYL = "ugc_bbs_agreement_content_hyl"

    // MYS 内容
    const val UGC_BBS_AGREEMENT_CONTENT_MYS = "ugc_bbs_agreement_content_mys"

    // MYS 内容的 bold 文本
    const val UGC_BBS_AGREEMENT_CONTENT_MYS_BOLD = "ugc_bbs_agreement_content_mys_bold"

    // 拒绝协议的提示文本
    const val UGC_BBS_AGREEMENT_REFUSE_TIP = "ugc_bbs_agreement_refuse_tip"

    // 退出
    const val EXIT = "exit"

    // 重新阅读
    const val RE_READ = "re_read"

    // 请求错误的文本提示
    const val REQUEST_FAIL = "request_fail"

    // 接受
    const val ACCEPT = "accept"

    // 拒绝
    const val REFUSE = "refuse"

    // 返回
    const val BACK = "back"

}
