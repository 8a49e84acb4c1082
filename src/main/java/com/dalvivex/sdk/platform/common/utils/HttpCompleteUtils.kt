package com.dalvivex.sdk.platform.common.utils

import com.google.gson.Gson
import com.landaren.combo.info.SDKInfo
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Request bodies for the SDK's servers: JSON, and signed where the server checks who sent it. The
 * sign is the HMAC-SHA256 (hex) of the fields sorted by name as "k=v&k=v", keyed with the app key.
 */
class HttpCompleteUtils {
    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val gson = Gson()

        /** The fields of body and extra together, with their "sign". */
        @JvmStatic
        @JvmOverloads
        fun completeSign(body: Map<String, Any>, extra: Map<String, String> = emptyMap()): RequestBody {
            val fields = sortedMapOf<String, Any?>()
            fields.putAll(body)
            fields.putAll(extra)
            fields["sign"] = generateSign(fields)
            return gson.toJson(fields).toRequestBody(JSON)
        }

        @JvmStatic
        fun completeNotSign(body: Map<String, Any>): RequestBody = gson.toJson(body).toRequestBody(JSON)

        @JvmStatic
        fun generateSign(fields: Map<String, *>): String {
            val text = fields.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(SDKInfo.envInfo.appKey.toByteArray(), "HmacSHA256"))
            return mac.doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
        }
    }
}
