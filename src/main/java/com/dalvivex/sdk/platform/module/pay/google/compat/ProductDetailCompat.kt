package com.dalvivex.sdk.platform.module.pay.google.compat

import com.android.billingclient.api.ProductDetails

/** A store product as the pay flow reads it: id, shown price and currency. */
class ProductDetailCompat(val details: ProductDetails) {
    val productId: String get() = details.productId
    val price: String get() = details.oneTimePurchaseOfferDetails.formattedPrice
    val priceCurrencyCode: String get() = details.oneTimePurchaseOfferDetails.priceCurrencyCode
    val priceAmountMicros: Long get() = details.oneTimePurchaseOfferDetails.priceAmountMicros
}
