/*
 * Builds each request afresh from a shared base OkHttpClient, the client's interceptors and the
 * request's own client and request hooks. It then reads the JSON envelope {retcode, message, data}
 * into a BaseResponse. Answers to enqueue are posted to the main looper, so those callbacks never
 * run on okhttp's threads. The synchronous path hands back the envelope without judging retcode.
 * Asynchronous failures fold into one code: the HTTP status for read IOExceptions, the server's
 * retcode, or -1.
 */
package com.landaren.combo.common

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.landaRen.support.http.APIException
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.combo.net.rxadapter.HttpException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.Type
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's HTTP client (okhttp). A request names its endpoint by url id (resolved through
 * ConfigCenter's config, under the server's base URL) or by full URL, may change the client's
 * settings and the request, and is answered through a ComboResponseCallback on the main thread
 * or, as a ComboCall, at once on the calling thread.
 */
class ComboNetClient private constructor() {
    /**
     * A thread-safe list, so interceptors can be added while requests iterate it; each one applies
     * to every request built after it is added.
     */
    private val interceptors = CopyOnWriteArrayList<Interceptor>()
    /**
     * Built on the first request. Every call derives a new builder from it, so the connection pool
     * and dispatcher are shared while settings stay per request.
     */
    private val client: OkHttpClient by lazy { OkHttpClient() }

    fun addInterceptor(interceptor: Interceptor): ComboNetClient {
        interceptors.add(interceptor)
        return this
    }

    /**
     * The url id is resolved only when the call is built, so the config current at that moment
     * wins. An unknown id (IllegalArgumentException from ComboConfig.url) surfaces in enqueue as
     * onFailure(-1), or is thrown by execute.
     */
    fun requestWithUrlId(urlId: String): ComboRequest = ComboRequest { ConfigCenter.currentConfig().url(urlId) }

    fun requestUrl(url: String): ComboRequest = ComboRequest { url }

    inner class ComboRequest internal constructor(private val url: () -> String) {
        private var clientConfig: ((OkHttpClient.Builder) -> Any?)? = null
        private var requestConfig: ((OkHttpRequestBuilder) -> Any?)? = null

        /**
         * Setting a hook again replaces the previous one, so only the last one set runs; the same
         * holds for withRequestConfig.
         */
        fun withClientConfig(config: (OkHttpClient.Builder) -> Any?): ComboRequest {
            clientConfig = config
            return this
        }

        fun withRequestConfig(config: (OkHttpRequestBuilder) -> Any?): ComboRequest {
            requestConfig = config
            return this
        }

        /**
         * Order matters here. The request hook runs before the request is built, and the client
         * hook runs after the shared interceptors are added, so it can add more or change any
         * setting for this call only.
         */
        private fun call(): Call {
            val builder = OkHttpRequestBuilder(url())
            requestConfig?.invoke(builder)
            val okClient = client.newBuilder()
            interceptors.forEach { okClient.addInterceptor(it) }
            clientConfig?.invoke(okClient)
            return okClient.build().newCall(builder.build())
        }

        /**
         * Every outcome, including a failure to build the call, reaches the callback exactly once
         * through post, never synchronously.
         */
        fun <T> enqueue(callback: ComboResponseCallback<T>) {
            val call = try {
                call()
            } catch (e: Exception) {
                post { callback.onFailure(-1, e) }
                return
            }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    post { callback.onFailure(-1, e) }
                }

                override fun onResponse(call: Call, response: Response) {
                    // A read IOException keeps the HTTP status as the code. A RuntimeException,
                    // such as malformed JSON, a non-object root or Gson failing on the data type,
                    // gets -1.
                    val result: BaseResponse<T> = try {
                        read(response, callback.dataType)
                    } catch (e: IOException) {
                        post { callback.onFailure(response.code, e) }
                        return
                    } catch (e: RuntimeException) {
                        post { callback.onFailure(-1, e) }
                        return
                    }
                    // Example: {"retcode": -100, "message": "m"} gives onFailure(-100,
                    // APIException(-100, "m")). A missing retcode also fails, with -1, and retcode
                    // 0 with no data gives onSuccess(null).
                    post {
                        if (result.isSuccess) {
                            callback.onSuccess(result.data)
                        } else {
                            callback.onFailure(result.retCode ?: -1, APIException(result.retCode ?: -1, result.message()))
                        }
                    }
                }
            })
        }

        /**
         * Class<T> carries no type arguments, so this path suits plain classes; a generic T comes
         * through a ComboResponseCallback subclass instead.
         */
        fun <T> newCall(type: Class<T>): ComboCall<T> = ComboCall(this, type)

        /**
         * Runs on the calling thread and returns the envelope without checking retcode; errors
         * while building the call propagate to the caller.
         */
        internal fun <T> execute(type: Type): BaseResponse<T> = read(call().execute(), type)
    }

    /** A request to run on the calling thread: execute gives the whole reply, whatever its retcode. */
    class ComboCall<T> internal constructor(private val request: ComboRequest, private val type: Class<T>) {
        @Throws(IOException::class)
        fun execute(): BaseResponse<T> = request.execute(type)
    }

    companion object {
        private val GSON = Gson()
        /**
         * Created on the first post and bound to the main looper, whatever thread posts.
         */
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
        private val instance = ComboNetClient()

        /** The app's one client: its interceptors apply to all requests (Java: getDefault()). */
        @JvmStatic
        @JvmName("getDefault")
        fun default(): ComboNetClient = instance

        /** Adds the headers that every SDK request carries. */
        @JvmStatic
        fun fullCommonHeader(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
            // Reads the config and SDK info at each call; a null language or version is sent as an
            // empty value.
            val config = ConfigCenter.currentConfig()
            return builder.headers(
                "x-rpc-app_id" to config.appId.toString(),
                "x-rpc-game_biz" to config.gameBiz,
                "x-rpc-client_type" to SDKInfo.clientType.toString(),
                "x-rpc-channel_id" to SDKInfo.channelId.toString(),
                "x-rpc-device_id" to SDKInfo.deviceId(),
                "x-rpc-language" to (SDKInfo.callerInfo.language ?: ""),
                "x-rpc-sdk_version" to (SDKInfo.comboVersion ?: "")
            )
        }

        private fun post(action: () -> Unit) {
            mainHandler.post(action)
        }

        /** The reply's body as a BaseResponse whose data is of type (JSON text for Any and String). */
        @Throws(IOException::class)
        private fun <T> read(response: Response, type: Type): BaseResponse<T> {
            // use closes the response and its body on every path, including the throws.
            response.use {
                if (!it.isSuccessful) {
                    throw HttpException(it.code, "HTTP ${it.code}")
                }
                val root = JsonParser.parseString(it.body?.string() ?: "").asJsonObject
                // Absent or JSON-null fields become a null retcode, an empty message and null
                // data.
                val retcode = root.get("retcode")?.takeIf { v -> !v.isJsonNull }?.asInt
                val message = root.get("message")?.takeIf { v -> !v.isJsonNull }?.asString ?: ""
                val data = root.get("data")?.takeIf { v -> !v.isJsonNull }
                return BaseResponse(retcode, message, data?.let { d -> convert<T>(d, type) })
            }
        }

        @Suppress("UNCHECKED_CAST")
        private fun <T> convert(data: JsonElement, type: Type): T = when (type) {
            Any::class.java -> data.toString() as T
            String::class.java -> (if (data.isJsonPrimitive) data.asString else data.toString()) as T
            else -> GSON.fromJson(data, TypeToken.get(type).type)
        }
    }
}
