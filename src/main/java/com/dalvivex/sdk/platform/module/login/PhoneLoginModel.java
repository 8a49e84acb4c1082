/*
 * Builds the three login requests against the base login address from MDKOverSeaDomain. Each
 * request carries the current language from SdkConfig and is wrapped by HttpUtils.compose. The
 * phone-login and captcha requests assemble a parameter map that completeNotSign turns into the
 * request content. The guest call instead takes a body that the caller has already built and
 * signed.
 */
package com.dalvivex.sdk.platform.module.login;

import okhttp3.RequestBody;
import rx.Observable;
import com.landaRen.support.http.HttpUtils;
import com.dalvivex.sdk.platform.common.http.ApiContract;
import com.dalvivex.sdk.platform.common.http.ApiServer;
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain;
import com.dalvivex.sdk.platform.entity.GuestLoginEntity;
import com.dalvivex.sdk.platform.entity.LoginOrRegistCaptchaResp;
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity;

import java.util.HashMap;
import java.util.Map;

public class PhoneLoginModel implements ApiContract.PhoneLogin {

    @Override
    public Observable<PhoneLoginEntity> phoneLogin(String phone, String code, String actionType) {
        Map<String, Object> param = new HashMap<>();
        param.put("mobile", phone);
        param.put("captcha", code);
        // actionType is the action string returned by the earlier captcha response. The presenter
        // refuses to log in without it, so it links this login to that captcha request.
        param.put("action", actionType);
        // The area value is fixed, so every phone number is sent under this single area code.
        param.put("area", "+86");
        return HttpUtils.compose(HttpUtils.create(ApiServer.class, MDKOverSeaDomain.INSTANCE.getBaseSdkLogin())
                .phoneLogin(SdkConfig.getInstance().getLang(),
                        HttpCompleteUtils.Companion.completeNotSign(param)));
    }

    @Override
    public Observable<LoginOrRegistCaptchaResp> sendCapcha(String phone) {
        Map<String, Object> param = new HashMap<>();
        param.put("mobile", phone);
        param.put("area", "+86");
        return HttpUtils.compose(HttpUtils.create(ApiServer.class, MDKOverSeaDomain.INSTANCE.getBaseSdkLogin())
                .sendCaptcha(SdkConfig.getInstance().getLang(),
                        HttpCompleteUtils.Companion.completeNotSign(param)));
    }

    @Override
    public Observable<GuestLoginEntity> guestLogin(RequestBody body) {
        return HttpUtils.compose(HttpUtils.create(ApiServer.class, MDKOverSeaDomain.INSTANCE.getBaseSdkLogin())
                .guestLogin(SdkConfig.getInstance().getLang(), body));
    }

}
