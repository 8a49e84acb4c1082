package com.dalvivex.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

/** The server's answer to an order made for a payment. */
public class CreateOrderEntity {
    @SerializedName("order_no")
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }
}
