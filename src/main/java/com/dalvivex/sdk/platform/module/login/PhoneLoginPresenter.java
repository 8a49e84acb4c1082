/*
 * Drives the phone login screen: it validates input, calls PhoneLoginModel, and on success stores
 * the account and hands off to LoginManager. getCaptcha must succeed before login can proceed,
 * because it stores the server's action value that login sends back; a failed captcha request
 * clears that value. Both successful login paths set the account as current in SdkConfig and save
 * it through the shared DAO. Every subscription is added to compositeSubscription, which the base
 * presenter holds.
 */
package com.dalvivex.sdk.platform.module.login;

import android.text.TextUtils;

import okhttp3.RequestBody;
import rx.Subscription;
import com.landaren.combo.info.SDKInfo;
import com.landaRen.support.http.APIException;
import com.landaRen.support.utils.ToastUtils;
import com.landaRen.support.utils.Tools;
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl;
import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber;
import com.dalvivex.sdk.platform.common.mvp.BaseMvpPresenter;
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.entity.Account;
import com.dalvivex.sdk.platform.entity.GuestLoginEntity;
import com.dalvivex.sdk.platform.entity.LoginOrRegistCaptchaResp;
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity;
import com.dalvivex.sdk.platform.module.other.LoginSuccessTipsManager;
import com.dalvivex.sdk.platform.module.realname.RealNameManager;

import java.util.HashMap;
import java.util.Map;

public class PhoneLoginPresenter extends BaseMvpPresenter<PhoneLoginActivity, PhoneLoginModel> {

    /**
     * Empty means no captcha has been sent yet or the last send failed. In that state login shows
     * "no_captcha" instead of calling the server.
     */
    private String actionType = "";//发送验证码返回的action值
    private AccountEntityDaoImpl accountDao = new AccountEntityDaoImpl();

    public PhoneLoginPresenter(PhoneLoginActivity activity) {
        super(activity, new PhoneLoginModel());
    }

    /**
     * Checks run in order, empty first and then phone format. Each failure shows a single toast
     * and returns without sending a request.
     */
    public void getCaptcha(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(mActivity.getSdkActivity(), OSTools.getString("phone_empty"));
            return;
        }
        if (!Tools.isPhone(phone)) {
            ToastUtils.show(mActivity.getSdkActivity(), OSTools.getString("invaild_phone"));
            return;
        }
        Subscription subscription = mModel.sendCapcha(phone)
                .subscribe(new OverSeaProgressSubscriber<LoginOrRegistCaptchaResp>(mActivity.getSdkActivity()) {
                    @Override
                    public void call(LoginOrRegistCaptchaResp entity) {
                        ToastUtils.show(mActivity.getSdkActivity(), OSTools.getString("captcha_success"));
                        // Storing the action here is what later lets login pass its last check.
                        // getCaptchaSuccess then starts the countdown on the code field.
                        actionType = entity.getAction();
                        mActivity.getCaptchaSuccess();
                    }

                    @Override
                    public void handleOnError(Throwable error) {
                        super.handleOnError(error);
                        // Clearing after the base error handling means an action value from an
                        // earlier successful send cannot be reused once a newer send has failed.
                        actionType = "";
                    }
                });
        compositeSubscription.add(subscription);
    }

    public void login(final String phone, String code) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(mActivity.getSdkActivity(), OSTools.getString("phone_empty"));
            return;
        }
        if (!Tools.isPhone(phone)) {
            ToastUtils.show(mActivity.getSdkActivity(), OSTools.getString("invaild_phone"));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(mActivity.getSdkActivity(), OSTools.getString("captcha_empty"));
            return;
        }
        // The code must be exactly six characters. For example, "12345" is rejected with
        // invaild_captcha before any request is made; this matches the six-character check in the
        // layout.
        if (code.length() != 6) {
            ToastUtils.show(mActivity.getSdkActivity(), OSTools.getString("invaild_captcha"));
            return;
        }
        if (TextUtils.isEmpty(actionType)) {
            ToastUtils.show(mActivity.getSdkActivity(), OSTools.getString("no_captcha"));
            return;
        }

        Subscription subscription = mModel.phoneLogin(phone, code, actionType)
                .subscribe(new OverSeaProgressSubscriber<PhoneLoginEntity>(mActivity.getSdkActivity()) {
                    @Override
                    public void call(PhoneLoginEntity entity) {
                        // The account keeps the typed phone as its login account and gets type 1,
                        // which the activity uses to prefill the phone field next time.
                        Account account = entity.getAccount().toAccount();
                        account.setLoginAccount(phone);
                        account.setType(1);
                        SdkConfig.getInstance().setCurrentAccount(account);
                        accountDao.saveOrUpdate(account);
                        // The screen closes first. LoginManager receives the uid, token and
                        // country, and the tips are shown, only when RealNameManager reports that
                        // no real-name step is needed.
                        mActivity.getSdkActivity().finish();
                        if (!RealNameManager.Companion.needRealName(account)) {
                            LoginManager.getInstance().loginResult(entity.getAccount().getUid(), entity.getAccount().getToken(), false, entity.getAccount().getCountry());
                            LoginSuccessTipsManager.getInstance().showOld();
                        }
                    }
                });
        compositeSubscription.add(subscription);
    }

    /**
     * The guest body is signed with completeSign, unlike the phone requests, and carries a fixed
     * client tag and the device id from SDKInfo.
     */
    public void guestLogin() {
        Map<String, Object> map = new HashMap<>();
        map.put("client", "Android");
        map.put("device", SDKInfo.INSTANCE.deviceId());
        RequestBody body = HttpCompleteUtils.Companion.completeSign(map);
        Subscription subscription = mModel.guestLogin(body)
                .subscribe(new OverSeaProgressSubscriber<GuestLoginEntity>(mActivity.getSdkActivity()) {
                    @Override
                    public void call(GuestLoginEntity entity) {
                        Account account = entity.obtainGuest();
                        SdkConfig.getInstance().setCurrentAccount(account);
                        //登录成功
                        accountDao.saveOrUpdate(account);
                        // A guest login does not finish the screen here; it shows the bind-account
                        // tips with true instead.
                        LoginManager.getInstance().showBindAccountTips(mActivity.getSdkActivity(), true);
                    }

                    @Override
                    public void handleOnError(Throwable error) {
                        // Only an APIException that reports guest-full is acted on here. It calls
                        // interruptOnError(true), closes the progress dialog, and passes the
                        // server description to the activity.
                        if (error instanceof APIException) {
                            APIException apiException = (APIException) error;
                            if (apiException.isGuestFull()) {
                                interruptOnError(true);
                                dismissDialog();
                                mActivity.guestFull(apiException.getDescrible());
                            }
                        }
                    }
                });
        compositeSubscription.add(subscription);
    }


}
