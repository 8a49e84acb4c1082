package com.landaren.platform.utilities

import java.util.UUID

/** The id that ties together the reports of one payment, from its start to its end. */
object LifecycleIdHelper {
    private var paymentLifecycleId = ""

    /** A new payment begins: it gets a new id. */
    @JvmStatic
    fun startPayment(): String {
        paymentLifecycleId = UUID.randomUUID().toString()
        return paymentLifecycleId
    }

    @JvmStatic
    fun getPaymentLifecycleId(): String = paymentLifecycleId
}
