package com.dalvivex.sdk.platform.module.realname

import com.dalvivex.sdk.platform.entity.Account
import com.landaren.combo.config.ConfigCenter

/** The real-name rule of the mainland products: an account plays there only once its real name is given. */
class RealNameManager {
    companion object {
        /** Whether account must give its real name before it plays (never outside the mainland). */
        fun needRealName(account: Account): Boolean =
            !ConfigCenter.currentConfig().isOversea && !account.isRealName
    }
}
