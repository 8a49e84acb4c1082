package com.dalvivex.sdk.platform.module.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalvivex.sdk.platform.SdkActivity;
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.constants.Keys;
import com.dalvivex.sdk.platform.entity.AccountEntity;
import com.dalvivex.sdk.platform.module.agegate.AgeEntity;
import com.landaRen.support.utils.PreferenceTools;
import com.landaren.combo.ad.IAdReport;
import com.landaren.combo.base.IInvokeCallback;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.torvinor.openapi.ComboApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The login as the game sees it: opens the login screen, finishes a login (keeps the account,
 * makes it current) and answers the game's login call with the account or the failure.
 */
public class LoginManager {
    /** The first login screen. */
    public static final String ACCOUNT_LOGIN = "com.dalvivex.sdk.platform.module.login.AccountLoginActivity";
    public static final int CANCEL = -1;

    /** Told when the player switches account. */
    public interface AccountNotifyCallback {
        void onAccountSwitch();
    }

    private static final LoginManager INSTANCE = new LoginManager();

    private final List<AccountNotifyCallback> notifyCallbacks = new CopyOnWriteArrayList<>();
    private IInvokeCallback loginCallback;
    /** The last login again with the kept account. */
    private AutoLoginNoticePresenter autoLogin;
    /** The last age gate put off to the login's end. */
    private AccountLoginPresenter ageGate;
    private boolean showAgeGateDialog;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public List<AccountNotifyCallback> getNotifyCallbacks() {
        return notifyCallbacks;
    }

    public boolean isShowAgeGateDialog() {
        return showAgeGateDialog;
    }

    public void setShowAgeGateDialog(boolean show) {
        showAgeGateDialog = show;
    }

    /**
     * The game's login call: it logs in again with the account kept from the last login unless
     * the player logged out since, else it opens the login screen. callback gets the answer.
     */
    public void login(IInvokeCallback callback) {
        loginCallback = callback;
        AccountEntity last = new AccountEntityDaoImpl().latest();
        if (last != null && !PreferenceTools.getBoolean(ComboApplication.getContext(), Keys.LOGOUT_STATUS)) {
            if (autoLogin != null) {
                autoLogin.onDestroy();
            }
            autoLogin = new AutoLoginNoticePresenter();
            autoLogin.autoLogin(last);
        } else {
            accountLogin(null);
        }
    }

    /** Opens the login screen; backModel names the screen it came from (unused by this screen). */
    public void accountLogin(Object backModel) {
        Context context = ComboApplication.getContext();
        Intent intent = new Intent(context, SdkActivity.class);
        intent.putExtra(SdkActivity.MODEL, ACCOUNT_LOGIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Finishes a login that the server accepted: the account is kept as the last one, made
     * current, the login screen (interfaceId) closed and the game answered. The account's
     * follow-up steps (reactivation, device grant, real name) have no screens here; an age gate
     * put off until after them (ageInfo) runs now, and its end finishes the login.
     */
    public void afterLogin(boolean reactivateRequired, boolean deviceGrantRequired, boolean vnRealNameRequired,
                           boolean fromAgeGate, AccountEntity account, AgeEntity ageInfo,
                           String interfaceId, String backModel) {
        if (account == null) {
            loginFailed(CANCEL, OSTools.getString("login_failed"));
            return;
        }
        if (ageInfo != null && !ageInfo.getPassed()) {
            SdkConfig.getInstance().setTempAccountEntity(account);
            if (ageGate != null) {
                ageGate.onDestroy();
            }
            ageGate = new AccountLoginPresenter();
            ageGate.showAgeGateDialog(ageInfo.getPayload(), ageInfo.getTime());
            return;
        }
        AccountEntity saved = new AccountEntityDaoImpl().saveOrUpdate(account);
        SdkConfig.getInstance().setCurrentAccountEntity(saved);
        SdkConfig.getInstance().setTempAccountEntity(null);
        ReplaceableUIManager.INSTANCE.getInterfaceEvent(interfaceId).closeUI();
        loginResult(saved.getUid(), saved.getToken(), saved.getType() == 3, saved.getCountry());
    }

    /** The login is done: the player counts as logged in (analytics too) and the game gets the account. */
    public void loginResult(String uid, String token, boolean isGuest, String country) {
        PreferenceTools.saveBoolean(ComboApplication.getContext(), Keys.LOGOUT_STATUS, false);
        IAdReport analytics = ComboInternal.INSTANCE.adReport();
        if (analytics != null) {
            analytics.onLogin(uid);
        }
        IInvokeCallback callback = takeCallback();
        if (callback != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("open_id", uid);
            data.put("token", token);
            data.put("guest", isGuest);
            data.put("country", country);
            callback.callback(0, "success", data);
        }
    }

    /** The login ended without an account: the game gets code and msg. */
    public void loginFailed(int code, String msg) {
        IInvokeCallback callback = takeCallback();
        if (callback != null) {
            callback.callback(code, msg, null);
        }
    }

    private synchronized IInvokeCallback takeCallback() {
        IInvokeCallback callback = loginCallback;
        loginCallback = null;
        return callback;
    }

    /** Opens a web page (the age gate's) in the browser. */
    public void showWeb(String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComboApplication.getContext().startActivity(intent);
    }

    public void showBindAccountTips(Activity activity, boolean isGuest) {
        showBindAccountTips(activity, isGuest, null);
    }

    /**
     * Tells the player to bind the account (message, else the guest tip). After a guest login,
     * its OK finishes the screen and the login with the current account.
     */
    public void showBindAccountTips(final Activity activity, final boolean isGuest, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message != null ? message : OSTools.getString("guest_notice"))
                .setPositiveButton(OSTools.getString("tips_ok"), (dialog, which) -> {
                    AccountEntity account = SdkConfig.getInstance().getCurrentAccountEntity();
                    if (isGuest && account != null) {
                        activity.finish();
                        loginResult(account.getUid(), account.getToken(), true, account.getCountry());
                    }
                })
                .show();
    }
}
