/*
 * Sends one pay_failure event per call to the H5 log, filled from the client's order and product
 * and the current payment lifecycle id.
 */
package com.dalvivex.sdk.platform.module.pay.google.core

import com.landaren.combo.trace.H5LogProxy
import com.landaren.platform.utilities.LifecycleIdHelper

/** Reports the steps of one payment that failed to the log service. */
class PayDataReportClient(private val client: GooglePayClient) {
    /**
     * The throwable's message is appended right after message with no separator. A null amount
     * falls back to the client's amount as text.
     */
    fun reportFailure(step: String, t: Throwable?, message: String, amount: String? = null) {
        H5LogProxy.recordEvent(
            mapOf(
                "event_name" to "pay_failure",
                "step" to step,
                "message" to message + t?.message.orEmpty(),
                "order_id" to client.orderId,
                "goods_id" to client.productId,
                "amount" to (amount ?: client.amount.toString()),
                "pay_lifecycle_id" to LifecycleIdHelper.getPaymentLifecycleId()
            )
        )
    }
}
