/*
 * Builds the phone-number login screen inside a host SdkActivity and relays the layout's button
 * events to a PhoneLoginPresenter. The phone field is prefilled from the current account, or else
 * from the most recently stored account, when that account's type is 1. The presenter calls back
 * getCaptchaSuccess to start the code countdown, and guestFull to show the bind-account tips with
 * the server's message. The layout is set as content and given its listener before the phone is
 * filled in.
 */
package com.dalvivex.sdk.platform.module.login;

import android.content.Intent;

import com.dalvivex.sdk.platform.SdkActivity;
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl;
import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.entity.AccountEntity;
import com.dalvivex.sdk.platform.module.login.view.PhoneLoginLayout;

public class PhoneLoginActivity extends BaseMvpActivity<PhoneLoginPresenter> implements PhoneLoginLayout.ActionListener {

    private PhoneLoginLayout mLayout;

    public PhoneLoginActivity(SdkActivity sdkActivity, Intent intent) {
        super(sdkActivity);
        mLayout = new PhoneLoginLayout(sdkActivity);
        sdkActivity.setContentView(mLayout);
        mLayout.setListener(this);
        // The in-memory current account wins. Only when it is missing or not type 1 is the latest
        // stored account read from the DAO. Type 1 is what the presenter stamps on a phone login.
        if (SdkConfig.getInstance().getCurrentAccount() != null && SdkConfig.getInstance().getCurrentAccount().getType() == 1) {
            mLayout.setPhone(SdkConfig.getInstance().getCurrentAccount().getLoginAccount());
        } else {
            AccountEntity account = new AccountEntityDaoImpl().latest();
            if (account != null && account.getType() == 1) {
                mLayout.setPhone(account.getLoginAccount());
            }
        }
    }

    @Override
    protected PhoneLoginPresenter getPresenter() {
        return new PhoneLoginPresenter(this);
    }

    @Override
    public void onEnterGame(String phone, String code) {
        mPresenter.login(phone, code);
    }

    @Override
    public void onCaptcha(String phone) {
        mPresenter.getCaptcha(phone);
    }

    @Override
    public void onGuest() {
        mPresenter.guestLogin();
    }

    public void getCaptchaSuccess(){
        mLayout.startTiming();
    }

    public void guestFull(String message) {
        LoginManager.getInstance().showBindAccountTips(mSdkActivity, false, message);
    }

}
