package com.dalvivex.sdk.platform.module.pay.cloudgame

import android.app.Activity
import com.dalvivex.sdk.platform.callback.PayCallback
import com.dalvivex.sdk.platform.module.pay.google.GoogleIABAgent
import com.dalvivex.sdk.platform.module.pay.google.core.GooglePayClient
import com.torvinor.forMDKOS.data.PayData

/** A payment made for a cloud-game session, in its outside shop, for the session's role and region. */
class CloudGamePayClient(
    activity: Activity?,
    payData: PayData,
    payCallback: PayCallback,
    payAgent: GoogleIABAgent,
    val cloudRoleId: String?,
    val cloudRegion: String?
) : GooglePayClient(activity, payData, payCallback, payAgent) {
    override val isCloudExtShop: Boolean get() = true

    companion object {
        /** The role and region of the cloud session whose order waits for a retry. */
        var pendingContext: Pair<String?, String?>? = null
            private set

        fun setPendingContext(roleId: String?, region: String?) {
            pendingContext = roleId to region
        }
    }
}
