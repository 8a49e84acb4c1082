/*
 * Holds constants for the user-agreement module: display status codes, agreement type codes, and
 * callback names built from one shared prefix.
 */
package com.torvinor.module.ua.constants

object AgreementConst {
    object NeedShowStatus {
        const val NEED_SHOW = 1
        /**
         * Zero matches neither status, so an unset ProtocolCacheEntity.needShow counts as neither
         * case.
         */
        const val NOT_NEED_SHOW = -1
    }

    object AgreementType {
        const val USER_AGREEMENT = 1
        const val PRIVATE_AGREEMENT = 2
        const val AD_AGREEMENT = 3
        const val MINORS_AGREEMENT = 4
    }

    /**
     * 功能名称
     */
    object FuncName {
        // 模块名称, 所有需要回调至UA模块的功能都以此为前缀
        const val MODULE_NAME: String = "user_agreement_"

        // 设置语言
        const val SET_LANGUAGE: String = MODULE_NAME + "set_language"
    }
}
