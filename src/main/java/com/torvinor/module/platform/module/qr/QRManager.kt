/*
 * Runs a scan-to-login flow. open checks that a user is signed in (and, on channel 1, not a
 * guest), builds a scanner configuration by reflection and starts the capture screen. The scanner
 * reports back through a dynamic proxy that hands the scanned text and a completion object to
 * deal. deal checks the code, posts a signed scan request and, on success, asks the user to
 * confirm. Confirming calls login, which posts a second signed request carrying the current user's
 * data, so each step depends on the one before it.
 */
package com.torvinor.module.platform.module.qr

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.PlatformModule
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.utils.PlatformTools.analysisReport
import com.torvinor.module.platform.utils.PlatformTools.getString
import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.torvinor.support.base.H
import com.landaren.combo.info.SDKInfo
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.ReflectionUtils
import com.landaRen.support.utils.ToastUtils
import com.landaRen.support.utils.Tools
import org.json.JSONObject
import java.io.Serializable
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
 * Serializable because the scan handler placed inside the intent extra holds a reference to this
 * instance through its call to deal.
 */
class QRManager private constructor() : java.io.Serializable {
    /**
     * Holds the single instance, exposed through the companion's instance field; the private
     * constructor prevents others.
     */
    private object Holder {
        val holder = QRManager()
    }

    private fun deal(data: Any?, ext: String, scanFinish: Any?) {
        // A null scan result reaches this point when the proxy was called without arguments. It
        // is read as an empty code, whose query lookups below return nothing, so the code falls
        // through to the invalid-QR branch.
        val uri = Uri.parse(data as String? ?: "")
        val appId = uri.getQueryParameter("app_id")
        val ticket = uri.getQueryParameter("ticket")
        val appName = uri.getQueryParameter("app_name")

        // A code passes only when app_id equals the configured app id's text and a ticket is
        // present. With a configured id of 123, "?app_id=123&ticket=abc" passes, but "app_id=0123"
        // fails because the comparison is by string.
        if (!TextUtils.isEmpty(appId) && appId == SDKInfo.envInfo.appId.toString() && !TextUtils.isEmpty(ticket)) {
            // ts is in whole seconds, for example 1700000000123 ms becomes 1700000000.
            var map = mutableMapOf<String, Any?>(
                "app_id" to appId!!.toInt(),
                "ticket" to ticket,
                "device" to SDKInfo.deviceId(),
                "ts" to System.currentTimeMillis() / 1000,
            )
            // The signature is computed before "sign" is added, so the signature never covers
            // itself.
            val sign = Tools.signNew(map, SDKInfo.envInfo.appKey)
            map["sign"] = sign
            // The response body is ignored. Success only unlocks the confirmation dialog, and any
            // failure is handled the same way.
            OkhttpHelper.post(H.base + "combo/panda/qrcode/scan", map, object : SimpleCallback<Any>() {
                override fun onUiSuccess(result: Any?) {
                    // Tells the scanner its result was accepted by calling its no-argument onValid
                    // method.
                    ReflectionUtils.invokeMethod(scanFinish, "onValid", null, null)
                    analysisReport("qrcode_verify")
                    val dialog = EnsureTwoBtnDialog(
                        SDKConfig.getInstance().activity,
                        String.format(getString("combo_ensure_login_tips"), appName),
                        getString("combo_platform_cancel"),
                        getString("combo_ensure_login")
                    )
                    // Only the right-hand button continues the login, reusing the app id and
                    // ticket already checked above.
                    dialog.setRightCallback {
                        analysisReport("qrcode_verify_enter")
                        login(appId.toInt(), ticket!!, ext)
                        dialog.dismiss()
                    }
                    dialog.setLeftCallback {
                        analysisReport("qrcode_verify_cancel")
                        dialog.dismiss()
                    }
                    dialog.show()
                }

                // Every failure code is shown to the user as an expired code, and the scanner is
                // told the result was invalid.
                override fun onUiFailure(code: Int, msg: String?) {
                    ToastUtils.show(SDKConfig.getInstance().activity, getString("combo_expired_qrcode"))
                    ReflectionUtils.invokeMethod(scanFinish, "onInvalid", null, null)
                }
            })

        } else {
            ToastUtils.show(SDKConfig.getInstance().activity, getString("combo_invalid_qrcode"))
            ReflectionUtils.invokeMethod(scanFinish, "onInvalid", null, null)
        }
    }

    fun login(appId: Int, ticket: String, ext: String) {
        // The payload carries a protocol tag, the user's raw data from getRawData and the caller's
        // ext string.
        val payload = hashMapOf(
            "proto" to "Combo",
            "raw" to getRawData(),
            "ext" to ext.ifEmpty { "" })
        var map = hashMapOf<String, Any?>(
            "app_id" to appId,
            "ticket" to ticket,
            "device" to SDKInfo.deviceId(),
            "payload" to payload,
            "ts" to System.currentTimeMillis() / 1000,
        )

        // The nested payload is signed as flattened "payload.*" entries
        var signCalculationMap = HashMap<String, Any?>()
        // For example, the signed keys become app_id, ticket, device, ts, payload.proto,
        // payload.raw and payload.ext, while the posted body keeps payload as a nested map.
        signCalculationMap.putAll(map)
        signCalculationMap.remove("payload")
        signCalculationMap["payload.proto"] = payload["proto"]
        signCalculationMap["payload.raw"] = payload["raw"]
        signCalculationMap["payload.ext"] = payload["ext"]

        // The signature comes from the flattened copy but is attached to the nested map that is
        // actually sent.
        map["sign"] = Tools.signNew(signCalculationMap, SDKInfo.envInfo.appKey)

        // The result reaches the user only as a toast; nothing else is updated.
        OkhttpHelper.post(H.base + "combo/panda/qrcode/confirm", map, object : SimpleCallback<Any>() {
            override fun onUiSuccess(result: Any?) {
                ToastUtils.show(SDKConfig.getInstance().activity, getString("combo_qrcode_success"))
            }

            override fun onUiFailure(code: Int, msg: String?) {
                ToastUtils.show(SDKConfig.getInstance().activity, getString("combo_qrcode_failed"))
            }
        })
    }

    fun open(ext: String) {
        // Scanning requires a signed-in user. Without one, a prompt is shown and no scanner
        // starts.
        if (SDKData.getInstance().userData == null) {
            ToastUtils.show(SDKConfig.getInstance().activity, getString("combo_login_first"))
            return
        }

        if (SDKInfo.channelId == 1) {
            // Only an explicit true for "guest" blocks the scan; a missing key or any other value
            // lets it continue.
            if (SDKData.getInstance().userData?.getDataByKey(
                    "guest"
                ) == true
            ) {
                ToastUtils.show(SDKConfig.getInstance().activity, getString("combo_guest_scan_invalid"))
                return
            }
        }

        // Every scanner type is reached by reflection, so a missing class or method, or a failed
        // cast, lands in the catch block and open just logs and returns.
        try {
            val clz = ReflectionUtils.getClass("com.torvinor.module.platform.zxing.android.CaptureActivity")
            val intent = Intent(SDKConfig.getInstance().activity, clz)

            val config = ReflectionUtils.newInstance("com.torvinor.module.platform.zxing.bean.ZxingConfig")
            ReflectionUtils.invokeMethod(config, "setFullScreenScan", arrayOf(Boolean::class.java), arrayOf(false))
            ReflectionUtils.invokeMethod(
                config,
                "setScanResult",
                arrayOf(ReflectionUtils.getClass("com.torvinor.module.platform.zxing.bean.ZxingConfig\$ScanResult")),
                arrayOf(
                    ReflectionUtils.newInstanceInterface(
                        QRManager::class.java.classLoader,
                        "com.torvinor.module.platform.zxing.bean.ZxingConfig\$ScanResult",
                        object : ScanResultProxy {
                            // Every call made on the ScanResult interface ends up here. The first
                            // argument is read as the scanned text and the second as the
                            // completion object, and ext is captured from this open call.
                            override fun invoke(proxy: Any?, method: Method?, args: Array<out Any>?): Any? {
                                if (args == null) {
                                    deal(null, ext, null)
                                } else {
                                    deal(args[0], ext, args[1])
                                }
                                return null
                            }
                        }
                    )
                )
            )
            // The seven strings are passed by position, so their order must match the
            // constructor's parameter order.
            val words = ReflectionUtils.newInstance(
                "com.torvinor.module.platform.zxing.bean.UINoticeWords",
                arrayOf(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java
                ),
                arrayOf(
                    getString("combo_qrcode_title"),
                    getString("combo_go_setting"),
                    getString("combo_qrcode_notice_scan"),
                    getString("file_upload_setting_camera_title"),
                    getString("combo_qrcode_notice_permission"),
                    getString("combo_platform_cancel"),
                    getString("scan_tips_request_camera_permission")
                )
            )
            ReflectionUtils.invokeMethod(
                config,
                "setNoticeWords",
                arrayOf(ReflectionUtils.getClass("com.torvinor.module.platform.zxing.bean.UINoticeWords")),
                arrayOf(words)
            )
            // The extra key is read from the scanner's own constant so both sides agree on it.
            val key =
                ReflectionUtils.getStaticFieldValue("com.torvinor.module.platform.zxing.common.Constant", "INTENT_ZXING_CONFIG") as String
            intent.putExtra(key, config as Serializable)

            SDKConfig.getInstance().activity.startActivity(intent)
            // Reported only if startActivity returns without throwing.
            analysisReport("qrcode")
        } catch (e: Exception) {
            ComboLog.d("QRManager.open", e)
        }
    }

    /**
     * Builds the JSON text sent as payload.raw. With no extra raw data, it returns the user's data
     * as JSON. Otherwise extra entries are merged over it, so user {"uid":1} with extra
     * {"uid":2,"x":3} gives {"uid":2,"x":3}.
     */
    private fun getRawData(): String {
        val mTemp = PlatformModule.mTemp
        if (mTemp!!.qrRawData!!.isEmpty()) {
            // Only this branch catches errors, returning an empty string.
            return try {
                val data = SDKData.getInstance().userData!!.toDataJSON()
                JSONObject(data).toString()
            } catch (e: Exception) {
                ComboLog.e("get raw data error", e)
                ""
            }
        } else {
            val data = SDKData.getInstance().userData!!.toDataJSON().toMutableMap()
            data.putAll(PlatformModule.mTemp!!.qrRawData!!)
            return JSONObject(data).toString()
        }
    }

    /**
     * Combines InvocationHandler with Serializable so the handler can be stored inside the
     * serializable scanner config.
     */
    interface ScanResultProxy : InvocationHandler, Serializable
    companion object {
        val instance = Holder.holder
    }
}
