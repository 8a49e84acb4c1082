package com.dalvivex.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/** A way to pay that the pay server offers for an order, with its price. */
class PayPlatInfo(
    val name: String,
    @SerializedName("price_tier") val priceTier: PriceTier?
)
