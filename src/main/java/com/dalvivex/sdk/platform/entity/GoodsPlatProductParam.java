/*
 * Holds a parsed goods-list request. Gson fills the private fields from the JSON keys that
 * SerializedName names, and currency from its own field name. The getters only read them back,
 * since the class has no setters and no constructor.
 */
package com.dalvivex.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The game's goods-list request (JSON): its key on the goods platform, currency, and filters. */
public class GoodsPlatProductParam {
    @SerializedName("auth_key")
    private String authKey;
    @SerializedName("auth_version")
    private String authVersion;
    private String currency;
    /**
     * Gson leaves either list null when its key is missing from the JSON.
     */
    @SerializedName("goods_id_list")
    private List<String> goodsIdList;
    @SerializedName("goods_type_list")
    private List<String> goodsTypeList;

    public String getAuthKey() {
        return authKey;
    }

    public String getAuthVersion() {
        return authVersion;
    }

    public String getCurrency() {
        return currency;
    }

    public List<String> getGoodsIdList() {
        return goodsIdList;
    }

    public List<String> getGoodsTypeList() {
        return goodsTypeList;
    }
}
