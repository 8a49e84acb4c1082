package com.dalvivex.sdk.platform.module.login

import com.dalvivex.sdk.platform.common.http.ApiServer
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.entity.AgeTicketEntity
import com.dalvivex.sdk.platform.entity.GuestLoginEntity
import com.dalvivex.sdk.platform.entity.ThirdPartyLoginEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.landaRen.support.http.APIException
import com.landaRen.support.http.HttpUtils
import com.landaren.combo.common.BaseResponse
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import retrofit2.Response
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.IOException

/**
 * The login's requests to the SDK's login server. Each runs in the background and answers on
 * the main thread; the login replies come whole with their headers (the age gate's), the others
 * as their data, a refusal as an APIException. The guest login is the server interface's
 * (ApiServer), as on the phone screen.
 */
open class FlexibleLoginModel {
    /** Logs in with a third party's token; type is its code ("gl", "dc", …). */
    fun thirdPartyLoginV2(type: String?, token: String): Observable<Response<BaseResponse<ThirdPartyLoginEntity>>> =
        post(THIRD_PARTY_LOGIN, signed("type" to type.orEmpty(), "token" to token), ThirdPartyLoginEntity::class.java)

    fun guestLogin(body: RequestBody): Observable<GuestLoginEntity> = HttpUtils.compose(
        HttpUtils.create(ApiServer::class.java, MDKOverSeaDomain.getBaseSdkLogin()).guestLogin(SdkConfig.getInstance().lang, body)
    )

    /** Checks a kept account's token: the account again when it still holds. */
    fun verify(uid: String, token: String): Observable<ThirdPartyLoginEntity> =
        post(VERIFY, signed("uid" to uid, "token" to token), ThirdPartyLoginEntity::class.java).map { data(it.body()!!) }

    /** The age gate's ticket for the payload of a login's reply. */
    fun ageLoadTicket(payload: String): Observable<BaseResponse<AgeTicketEntity>> =
        post(AGE_TICKET, signed("payload" to payload), AgeTicketEntity::class.java).map { it.body()!!.also(::data) }

    private fun signed(vararg fields: Pair<String, String>): RequestBody =
        HttpCompleteUtils.completeSign(mapOf(*fields, "device" to SdkConfig.getInstance().gameConfig.deviceId))

    private fun <T> data(reply: BaseResponse<T>): T {
        if (!reply.isSuccess) throw APIException(reply.retCode ?: -1, reply.message().orEmpty())
        return reply.data
    }

    private fun <T> post(path: String, body: RequestBody, type: Class<T>): Observable<Response<BaseResponse<T>>> =
        Observable.fromCallable {
            val request = Request.Builder().url(MDKOverSeaDomain.getBaseSdkLogin() + path)
                .header("x-rpc-language", SdkConfig.getInstance().lang.orEmpty()).post(body).build()
            client.newCall(request).execute().use { reply ->
                if (!reply.isSuccessful) throw IOException("HTTP ${reply.code}")
                val parsed: BaseResponse<T> =
                    gson.fromJson(reply.body!!.string(), TypeToken.getParameterized(BaseResponse::class.java, type).type)
                Response.success(parsed, reply.headers)
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    companion object {
        const val THIRD_PARTY_LOGIN = "mdk/shield/api/loginByThirdparty"
        const val VERIFY = "mdk/shield/api/verify"
        const val AGE_TICKET = "mdk/agegate/api/loadTicket"
        private val client = OkHttpClient()
        private val gson = Gson()
    }
}
