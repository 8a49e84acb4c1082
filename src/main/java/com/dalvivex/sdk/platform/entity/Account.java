package com.dalvivex.sdk.platform.entity;

import com.landaRen.support.db.annotation.Table;
import com.torvinor.openapi.ComboApplication;
import com.torvinor.support.base.utils.AESUtils;

/**
 * An account as the older login screens keep it on the device, one row of the account table.
 * A row holds uid, token and login account encrypted (encrypt/decrypt give the row's and the
 * plain form); type, country, login time and real-name state stay plain, so that rows can be
 * picked and ordered by them.
 */
@Table(name = "mihoyoSdkAccount")
public class Account extends AccountEntity implements Cloneable {
    private long loginTime;
    private boolean isRealName;

    public Account() {
    }

    /** An account that logs in now. */
    public Account(String uid, String token, int type, String country) {
        super(uid, token, type, country);
        loginTime = System.currentTimeMillis();
    }

    public boolean isRealName() {
        return isRealName;
    }

    @Override
    public Account clone() {
        try {
            return (Account) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** A copy with uid, token and login account encrypted, as the row keeps them. */
    public Account encrypt() {
        return copy(true);
    }

    /** A copy of a row with uid, token and login account decrypted. */
    public Account decrypt() {
        return copy(false);
    }

    private Account copy(boolean encrypt) {
        Account copy = new Account(convert(getUid(), encrypt), convert(getToken(), encrypt), getType(), getCountry());
        copy.setId(getId());
        copy.setLoginAccount(convert(getLoginAccount(), encrypt));
        copy.loginTime = loginTime;
        copy.isRealName = isRealName;
        return copy;
    }

    private static String convert(String value, boolean encrypt) {
        if (value == null) {
            return null;
        }
        return encrypt ? AESUtils.encrypt(ComboApplication.getContext(), value)
                : AESUtils.decrypt(ComboApplication.getContext(), value);
    }
}
