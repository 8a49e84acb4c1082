package com.dalvivex.sdk.platform.entity;

/**
 * A logged-in account as the device keeps it. type: 1 phone, 2 account, 3 guest, 4 Google,
 * 5 Facebook, 6 Twitter, 7 Discord. The third-party token is kept for the providers whose
 * login the SDK resumes from it (Twitter, Discord).
 */
public class AccountEntity {
    private int id;
    private String uid;
    private String token;
    private int type;
    private String country;
    private String loginAccount;
    private String thirdPartyToken;
    private long thirdPartyLoginTimestamp;

    public AccountEntity() {
    }

    public AccountEntity(String uid, String token, int type, String country) {
        this.uid = uid;
        this.token = token;
        this.type = type;
        this.country = country;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCountry() {
        return country;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getThirdPartyToken() {
        return thirdPartyToken;
    }

    public void setThirdPartyToken(String thirdPartyToken) {
        this.thirdPartyToken = thirdPartyToken;
    }

    public void setThirdPartyLoginTimestamp(long thirdPartyLoginTimestamp) {
        this.thirdPartyLoginTimestamp = thirdPartyLoginTimestamp;
    }
}
