package com.dalvivex.sdk.platform.module.login.agent;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dalvivex.sdk.platform.SdkActivity;
import com.dalvivex.sdk.platform.common.OSException;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.entity.AccountEntity;
import com.dalvivex.sdk.platform.module.login.passport.TwitterLoginManager;
import com.dalvivex.sdk.platform.module.login.passport.TwitterSignInAction;
import com.torvinor.module.passport.platform.os.abtest.ABTwitterLoginTypeConfigEntity;
import com.torvinor.module.passport.platform.os.combo.config.ComboConfigHandler;
import com.torvinor.module.passport.platform.os.entities.ComboConfigEntity;
import com.torvinor.openapi.ComboApplication;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import kotlin.Unit;

/**
 * Twitter login, in the login type that the passport's A/B test gave the device. OAuth 2 signs in
 * on the passport's page in the browser, and its token waits in the pending intent (extra
 * "twitter_token") until the login screen resumes; else Twitter's own sign-in, whose token
 * reopens the login screen (backModule) with that extra. The login screen hands the token on
 * with notify. A kept account logs in again with its token.
 */
public class TwitterLoginAgent extends LoginAgent {
    private static final TwitterLoginAgent INSTANCE = new TwitterLoginAgent();

    private Intent pendingIntent;
    private TwitterAuthClient authClient;

    public static TwitterLoginAgent getInstance() {
        return INSTANCE;
    }

    /** The passport's A/B test put the device in Twitter's OAuth 2 web sign-in. */
    public static boolean isTwitterOAuthV2() {
        ABTwitterLoginTypeConfigEntity choice = ABTwitterLoginTypeConfigEntity.Companion.loadABTestResult(ComboApplication.getContext());
        return choice != null && choice.getTwitterLoginType() == ABTwitterLoginTypeConfigEntity.TwitterLoginType.V2;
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
        pendingIntent = null;
        if (isTwitterOAuthV2()) {
            TwitterLoginManager.INSTANCE.openTwitterSignInV2Web(activity, action -> {
                if (action instanceof TwitterSignInAction.Success) {
                    pendingIntent = new Intent().putExtra("twitter_token", ((TwitterSignInAction.Success) action).getAccessToken());
                } else {
                    notify(null);
                }
                return Unit.INSTANCE;
            });
            return;
        }
        ComboConfigEntity config = ComboConfigHandler.INSTANCE.getComboConfig();
        authClient = new TwitterAuthClient(config == null ? "" : config.getTwitterKey());
        authClient.authorize(activity, token -> {
            if (token == null) {
                notify(null);
            } else {
                activity.startActivity(new Intent(activity, SdkActivity.class)
                        .putExtra(SdkActivity.MODEL, backModule).putExtra("twitter_token", token));
            }
        });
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
        if (authClient != null) {
            authClient.onActivityResult(requestCode, resultCode, data);
        }
    }
}
