package com.dalvivex.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a login with a third party's token (or to a token check): the account,
 * and whether it must be reactivated, the device granted, or a real name given first.
 */
public class ThirdPartyLoginEntity {
    private AccountInfo account;
    @SerializedName("reactivate_required")
    private boolean reactivateRequired;
    @SerializedName("device_grant_required")
    private boolean deviceGrantRequired;
    @SerializedName("vn_real_name_required")
    private boolean vnRealNameRequired;

    public AccountInfo getAccount() {
        return account;
    }

    public boolean getReactivateRequired() {
        return reactivateRequired;
    }

    public boolean getDeviceGrantRequired() {
        return deviceGrantRequired;
    }

    public boolean getVnRealNameRequired() {
        return vnRealNameRequired;
    }

    /** The account as the server gives it; type is the server's account type. */
    public static class AccountInfo {
        private String uid;
        private String token;
        private String country;
        private int type;

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public String getCountry() {
            return country;
        }

        public AccountEntity toAccount() {
            return new AccountEntity(uid, token, type, country);
        }
    }
}
