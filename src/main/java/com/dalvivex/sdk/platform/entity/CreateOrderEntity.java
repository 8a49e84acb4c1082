package com.dalvivex.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

/** The server's answer to an order made for a payment. */
public class CreateOrderEntity {
    @SerializedName("order_no")
    private String orderNo;
    /** The order's signed token, which the web cashier takes. */
    private String jwt;
    private String cluster;

    public String getOrderNo() {
        return orderNo;
    }

    public String getJwt() {
        return jwt;
    }

    public String getCluster() {
        return cluster;
    }
}
