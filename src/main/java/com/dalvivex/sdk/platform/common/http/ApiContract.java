/*
 * Declares the phone login screen's server calls as RxJava Observables: login with a phone number
 * and its code, sending that code, and guest login with a body the caller builds.
 */
package com.dalvivex.sdk.platform.common.http;

import com.dalvivex.sdk.platform.entity.GuestLoginEntity;
import com.dalvivex.sdk.platform.entity.LoginOrRegistCaptchaResp;
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity;

import okhttp3.RequestBody;
import rx.Observable;

/** The server calls of the SDK's screens, one interface a screen. */
public interface ApiContract {

    interface PhoneLogin {
        Observable<PhoneLoginEntity> phoneLogin(String phone, String code, String actionType);

        Observable<LoginOrRegistCaptchaResp> sendCapcha(String phone);

        Observable<GuestLoginEntity> guestLogin(RequestBody body);
    }
}
