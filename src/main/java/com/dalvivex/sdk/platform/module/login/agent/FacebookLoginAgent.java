package com.dalvivex.sdk.platform.module.login.agent;

import android.app.Activity;
import android.content.Intent;

import com.dalvivex.sdk.platform.common.OSException;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.entity.AccountEntity;

/** Facebook login: the app has no Facebook sign-in, so each login fails. */
public class FacebookLoginAgent extends LoginAgent {
    private static final FacebookLoginAgent INSTANCE = new FacebookLoginAgent();

    public static FacebookLoginAgent getInstance() {
        return INSTANCE;
    }

    @Override
    public void create() {
    }

    @Override
    public void launchLogin(Activity activity, String backModule) {
        getToken().onError(new OSException(OSTools.getString("login_failed")));
    }

    @Override
    public void loginWithCache(AccountEntity account) {
        getToken().onError(new OSException(OSTools.getString("login_failed")));
    }

    @Override
    public void logout() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
