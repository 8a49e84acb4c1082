/*
 * Holds one order to pay for, as Gson reads it from JSON. Each field is filled from the key its
 * annotation names, or from its own name for currency, amount and expand. The class has getters
 * only, so its values come from that parsing. Keys missing from the JSON leave the strings null
 * and amount 0.
 */
package com.torvinor.forMDKOS.data;

import com.google.gson.annotations.SerializedName;

/** The game's order to pay for, as the game's pay call gives it (JSON). */
public class PayData {
    @SerializedName("order_id")
    private String orderId;
    private String currency;
    private int amount;
    @SerializedName("price_tier")
    private String priceTier;
    /**
     * The JSON key is product_id, while the field and its getter use the game-prefixed name; the
     * mapping rests on the annotation alone.
     */
    @SerializedName("product_id")
    private String gameProductId;
    @SerializedName("product_name")
    private String productName;
    @SerializedName("encode_order")
    private String encodeOrder;
    @SerializedName("goods_plat")
    private String goodsPlat;
    @SerializedName("biz_meta")
    private String bizMeta;
    private String expand;

    public String getOrderId() {
        return orderId;
    }

    public String getCurrency() {
        return currency;
    }

    public int getAmount() {
        return amount;
    }

    public String getPriceTier() {
        return priceTier;
    }

    public String getGameProductId() {
        return gameProductId;
    }

    public String getProductName() {
        return productName;
    }

    public String getEncodeOrder() {
        return encodeOrder;
    }

    public String getGoodsPlat() {
        return goodsPlat;
    }

    public String getBizMeta() {
        return bizMeta;
    }

    public String getExpand() {
        return expand;
    }
}
