package com.dalvivex.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

/** The server's answer to a guest login: the device's guest account. */
public class GuestLoginEntity {
    @SerializedName("guest_id")
    private String guestId;
    private String token;
    private String country;

    /** The guest as an account of type 3. */
    public Account obtainGuest() {
        Account account = new Account(guestId, token, 3, country);
        account.setLoginAccount(guestId);
        return account;
    }
}
