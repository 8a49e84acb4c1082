package com.dalvivex.sdk.platform.module.pay

/** Whether a payment's failure is shown to the player as a toast. */
object PayToastUtils {
    /** A purchase in an outside shop shows its failures there; any other payment shows its own. */
    fun shouldShowPayFailedToast(isCloudExtShop: Boolean, productId: String?): Boolean =
        !isCloudExtShop && !productId.isNullOrEmpty()
}
