/*
 * Declares Retrofit endpoints for guest, third-party, phone, email and captcha login flows, device
 * grants, a risk check and payment orders. Every method is a POST with the same fixed headers,
 * which mark the body as JSON and add mdkOs: true. The caller passes the X-Rpc-Language value and
 * a prebuilt RequestBody, plus an x-rpc-risky value on four calls. Each call returns an RxJava 1
 * Observable of BaseResponse typed by the expected payload, and the request goes out only when
 * that Observable is subscribed.
 */
package com.dalvivex.sdk.platform.common.http;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import rx.Observable;
import com.landaren.combo.common.BaseResponse;
import com.dalvivex.sdk.platform.entity.CreateMMTEntity;
import com.dalvivex.sdk.platform.entity.CreateOrderEntity;
import com.dalvivex.sdk.platform.entity.FirstPaymentEntity;
import com.dalvivex.sdk.platform.entity.GrantEntity;
import com.dalvivex.sdk.platform.entity.GuestLoginEntity;
import com.dalvivex.sdk.platform.entity.LoginOrRegistCaptchaResp;
import com.dalvivex.sdk.platform.entity.PayVerifyEntity;
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity;
import com.dalvivex.sdk.platform.entity.PreGrantTicketEntity;
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity;
import com.dalvivex.sdk.platform.entity.ThirdPartyLoginEntity;
import com.dalvivex.sdk.platform.entity.TicketEntity;

/**
 * Retrofit builds the implementation at runtime. Its base URL must end with a slash, and relative
 * paths such as mdk/guest/guest/login are appended to that base URL's path.
 */
public interface ApiServer {

    /**
     * The Content-Type listed here replaces the media type carried by the RequestBody, so callers
     * must already have encoded the body as JSON. A null language leaves the X-Rpc-Language header
     * out of the request.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("mdk/guest/guest/login")
    Observable<BaseResponse<GuestLoginEntity>> guestLogin(@Header("X-Rpc-Language") String language, @Body RequestBody body);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("mdk/shield/api/loginByThirdparty")
    Observable<BaseResponse<ThirdPartyLoginEntity>> thirdPartyLogin(@Header("X-Rpc-Language") String language, @Body RequestBody body);

    /**
     * With Object as the payload type, the response data is not mapped to any entity class; the
     * same holds for the seven other Object-typed calls.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("mdk/shield/api/bindThirdparty")
    Observable<BaseResponse<Object>> bindThirdParty(@Header("X-Rpc-Language") String language, @Body RequestBody body);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("mdk/guest/guest/delete")
    Observable<BaseResponse<Object>> guestDelete(@Header("X-Rpc-Language") String language, @Body RequestBody body);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("mdk/guest/guest/bind")
    Observable<BaseResponse<Object>> guestBind(@Header("X-Rpc-Language") String language, @Body RequestBody body);

    /**
     * This is the only call under account/risky and it returns RiskyCheckEntity. Nothing in this
     * interface ties that result to the x-rpc-risky header string that four other calls take.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("account/risky/api/check")
    Observable<BaseResponse<RiskyCheckEntity>> check(@Header("X-Rpc-Language") String language, @Body RequestBody body);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("account/device/api/grant")
    Observable<BaseResponse<GrantEntity>> grant(@Header("X-Rpc-Language") String language, @Body RequestBody body);


    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("account/device/api/ackNewerDevices")
    Observable<BaseResponse<Object>> ackNewerDevices(@Header("X-Rpc-Language") String language, @Body RequestBody body);


    /**
     * Besides the language, riskyObj is sent as the x-rpc-risky header and must already be a
     * header-safe string, since OkHttp rejects header values with non-ASCII or control characters.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("account/device/api/preGrantByTicket")
    Observable<BaseResponse<PreGrantTicketEntity>> preGrant(@Header("X-Rpc-Language") String language, @Header("x-rpc-risky") String riskyObj, @Body RequestBody body);

    /**
     * The parameter named riskyObj is the request body here, not the x-rpc-risky header.
     * phoneLogin, sendCaptcha, createTicket, bindEmail, reactivateAccount, createMMT and
     * firstPayment use the name the same way.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("mdk/shield/api/verify")
    Observable<BaseResponse<PhoneLoginEntity>> autoLogin(@Header("X-Rpc-Language") String language, @Body RequestBody riskyObj);

    /**
     * Returns the same PhoneLoginEntity as autoLogin, reactivateAccount and login, so one result
     * type covers all four.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("mdk/shield/api/loginMobile")
    Observable<BaseResponse<PhoneLoginEntity>> phoneLogin(@Header("X-Rpc-Language") String language, @Body RequestBody riskyObj);

    /**
     * encodeRisky becomes the x-rpc-risky header and riskyObj becomes the body; the annotations,
     * not the names, decide where each argument goes.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("mdk/shield/api/emailCaptcha")
    Observable<BaseResponse<Object>> emailCaptcha(@Header("X-Rpc-Language") String language, @Header("x-rpc-risky") String encodeRisky, @Body RequestBody riskyObj);

    /**
     * Unlike emailCaptcha and sendMobileCaptcha, this captcha call sends no x-rpc-risky header and
     * returns a typed result.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("mdk/shield/api/loginCaptcha")
    Observable<BaseResponse<LoginOrRegistCaptchaResp>> sendCaptcha(@Header("X-Rpc-Language") String language, @Body RequestBody riskyObj);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("mdk/shield/api/mobileCaptcha")
    Observable<BaseResponse<Object>> sendMobileCaptcha(@Header("X-Rpc-Language") String language, @Header("x-rpc-risky") String encodeRisky, @Body RequestBody riskyObj);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("mdk/shield/api/verifyMobileCaptcha")
    Observable<BaseResponse<Object>> verifyMobileCaptcha(@Header("X-Rpc-Language") String language, @Body RequestBody body);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("mdk/shield/api/actionTicket")
    Observable<BaseResponse<TicketEntity>> createTicket(@Header("X-Rpc-Language") String language, @Body RequestBody riskyObj);

    /**
     * This path starts with a slash, so Retrofit resolves it against the host root and drops any
     * path in the base URL. It matches the other endpoints only when the base URL has no path.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("/mdk/shield/api/bindEmail")
    Observable<BaseResponse<Object>> bindEmail(@Header("X-Rpc-Language") String language, @Body RequestBody riskyObj);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("mdk/shield/api/reactivateAccount")
    Observable<BaseResponse<PhoneLoginEntity>> reactivateAccount(@Header("X-Rpc-Language") String language, @Body RequestBody riskyObj);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("mdk/shield/api/createMmt")
    Observable<BaseResponse<CreateMMTEntity>> createMMT(@Header("X-Rpc-Language") String language, @Body RequestBody riskyObj);

    /**
     * The only call returning PhoneLoginEntity that also takes an x-rpc-risky header.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("mdk/shield/api/login")
    Observable<BaseResponse<PhoneLoginEntity>> login(@Header("X-Rpc-Language") String language, @Header("x-rpc-risky") String encodeRisky, @Body RequestBody riskyObj);

    /**
     * First of three payment calls sharing the mdk/luckycat/luckycat prefix; each returns its own
     * entity type.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("mdk/luckycat/luckycat/firstPayment")
    Observable<BaseResponse<FirstPaymentEntity>> firstPayment(@Header("X-Rpc-Language") String language, @Body RequestBody riskyObj);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("mdk/luckycat/luckycat/verify")
    Observable<BaseResponse<PayVerifyEntity>> payVerify(@Header("X-Rpc-Language") String language, @Body RequestBody body);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
            "mdkOs: true"
    })
    @POST("mdk/luckycat/luckycat/createOrder")
    Observable<BaseResponse<CreateOrderEntity>> createOrder(@Header("X-Rpc-Language") String language, @Body RequestBody body);

}
