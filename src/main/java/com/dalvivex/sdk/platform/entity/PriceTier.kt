package com.dalvivex.sdk.platform.entity

/** A price in a currency. */
class PriceTier(val price: String, val currency: String)
