package com.dalvivex.sdk.platform.entity

/** An SDK order to be paid through Google Play: its number, product and product type ("1": one-time item). */
data class GoogleOrder(
    val orderNo: String,
    val productId: String,
    val amount: String,
    val productType: String?
)
