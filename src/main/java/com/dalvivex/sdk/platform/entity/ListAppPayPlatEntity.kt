package com.dalvivex.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/** The pay server's ways to pay one order. */
class ListAppPayPlatEntity(@SerializedName("pay_plats") val payPlats: List<PayPlatInfo>?)
