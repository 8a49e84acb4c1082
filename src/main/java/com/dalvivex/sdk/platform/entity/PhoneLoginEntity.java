package com.dalvivex.sdk.platform.entity;

/** The server's answer to a login with a phone number and code: the number's account. */
public class PhoneLoginEntity {
    private AccountInfo account;

    public AccountInfo getAccount() {
        return account;
    }

    /** The account as the server gives it. */
    public static class AccountInfo {
        private String uid;
        private String token;
        private String country;

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public String getCountry() {
            return country;
        }

        public Account toAccount() {
            return new Account(uid, token, 1, country);
        }
    }
}
