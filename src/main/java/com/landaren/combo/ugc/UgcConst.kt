package com.landaren.combo.ugc

import com.landaren.hotfix.runtime.patch.RuntimeDirector

internal object UgcConst {

    @JvmField
    var m__m: RuntimeDirector? = null

    // token 过期
    const val UGC_TOKEN_EXPIRED_CODE = -1000434

    // token 无效
    const val UGC_TOKEN_INVALID_CODE = -1000433

    // 获取合约版本接口
    const val FETCH_STATUS_URL_PATH = "ugc_gateway/v1/bbs/agreement/status"

    // 提交同意指定版本合约
    const val APPROVE_URL_PATH = "ugc_gateway/v1/bbs/agreement/approve"

    // js 回调中的类型定义 -- 用户同意
    const val UGC_USER_AGREE_CALLBACK_RET_CODE = 0

    // js 回调中的类型定义 -- 用户拒绝
    const val UGC_USER_REFUSE_CALLBACK_RET_CODE = -1

    // js 回调中的类型定义 -- ugc token 失效
    const val UGC_TOKEN_INVALID_CALLBACK_RET_CODE = -2

    // js 回调中的类型定义 -- ugc 用户历史已经同意
    const val UGC_HISTORY_AGREE_CALLBACK_RET_CODE = 1

    /**
     * Both expired (-1000434) and invalid (-1000433) codes mean the token must be renewed. Every
     * other code, including 0, gives false. A redirect through m__m replaces this check.
     */
    fun isTokenInvalid(retcode: Int): Boolean {
        return m__m?.takeIf { it.isRedirect(0) }?.run {
            this.invocationDispatch(0, this@UgcConst, retcode) as Boolean
        } ?: when (retcode) {
            UGC_TOKEN_EXPIRED_CODE -> true
            UGC_TOKEN_INVALID_CODE -> true
            else -> false
        }
    }

}
