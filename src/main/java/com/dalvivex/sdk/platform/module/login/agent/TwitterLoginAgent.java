package com.dalvivex.sdk.platform.module.login.agent;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dalvivex.sdk.platform.common.OSException;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.entity.AccountEntity;

/**
 * Twitter login: its token comes back in an intent (extra "twitter_token") that the login screen
 * hands on with notify. The app has no Twitter sign-in to start, so a launched login fails.
 */
public class TwitterLoginAgent extends LoginAgent {
    private static final TwitterLoginAgent INSTANCE = new TwitterLoginAgent();

    private Intent pendingIntent;

    public static TwitterLoginAgent getInstance() {
        return INSTANCE;
    }

    /** Twitter's OAuth 2 web sign-in is not used. */
    public static boolean isTwitterOAuthV2() {
        return false;
    }

    public Intent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(Intent intent) {
        pendingIntent = intent;
    }

    public void notify(String twitterToken) {
        if (TextUtils.isEmpty(twitterToken)) {
            getToken().onError(new OSException(OSTools.getString("login_failed")));
        } else {
            getToken().onNext(twitterToken);
        }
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
        notify(account.getThirdPartyToken());
    }

    @Override
    public void logout() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
