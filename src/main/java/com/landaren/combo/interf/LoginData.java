package com.landaren.combo.interf;

/** The logged-in account as the account module gives it. */
public class LoginData {
    private final String openId;
    private final String token;

    public LoginData(String openId, String token) {
        this.openId = openId;
        this.token = token;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }
}
