package com.dalvivex.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/** One goods of the goods platform's list: its ids, its price, and whether the role may buy it. */
data class GoodsPlatProductEntity(
    @SerializedName("goods_id") var goodsId: String? = null,
    @SerializedName("no_discount_goods_id") var noDiscountGoodsId: String? = null,
    @SerializedName("price") var price: Any? = null,
    @SerializedName("purchase_eligible") var purchaseEligible: Boolean? = null,
    @SerializedName("purchase_ineligible_code") var purchaseIneligibleCode: Int? = null
)
