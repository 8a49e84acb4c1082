package com.dalvivex.sdk.platform.module.login.agent;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dalvivex.sdk.platform.common.OSException;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.entity.AccountEntity;
import com.facebook.login.LoginManager;
import com.torvinor.module.passport.platform.os.combo.config.ComboConfigHandler;

/**
 * Facebook login through Facebook's sign-in, with the product's Facebook app id: the access
 * token it gives goes on to the login. A kept account logs in again with the sign-in's current
 * access token.
 */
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
        LoginManager.logIn(activity, ComboConfigHandler.INSTANCE.getFacebookClientId(), this::send);
    }

    @Override
    public void loginWithCache(AccountEntity account) {
        send(LoginManager.getCurrentAccessToken());
    }

    /** The access token to the login; none (a cancelled sign-in) fails it. */
    private void send(String accessToken) {
        if (TextUtils.isEmpty(accessToken)) {
            getToken().onError(new OSException(OSTools.getString("login_failed")));
        } else {
            getToken().onNext(accessToken);
        }
    }

    @Override
    public void logout() {
        LoginManager.logOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginManager.onActivityResult(requestCode, resultCode, data);
    }
}
