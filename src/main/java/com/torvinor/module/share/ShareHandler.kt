/*
 * Loads a share config from the app assets, initialises MobSDK and ShareSDK with it, and then
 * routes share requests to PlatformDevInfo entries. init must run first: it fills supportPlatform
 * and sets isInit, and share refuses every request until both are done. A request goes from share
 * to preCheck, which validates the JSON and may ask for storage permission, then to shareDirect.
 * shareDirect hands it to a MysShareStatusListener flow, a HoYoShareStatusListener flow or a
 * ShareSDK Platform. Every outcome goes back through callback to FrameworkHandler, using the
 * caller's moduleName and funcName.
 */
package com.torvinor.module.share

import android.Manifest
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.BaseInfo
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PermissionUtils
import com.landaren.hoyolab.share.core.listener.HoYoShareStatusListener
import com.landaren.myssdk.share.utils.MysShareStatusListener
import com.mob.MobSDK
import org.json.JSONObject
import com.torvinor.support.base.utils.PermissionUtils as ComboPermissionUtils

/**
 * The constructor is private, so instances come only from HandlerHolder or from setInstance.
 */
class ShareHandler private constructor() {
    /**
     * Set to true only after the config is read, MobSDK is initialised and platformInit finishes
     * without throwing. If it stays false, share answers SHARE_SHARE_FAILED at once.
     */
    var isInit = false
    /**
     * Holds the raw params string of the latest share call. The two-name callback reads it again
     * for the "web" module, so a later share overwrites what earlier async results will see.
     */
    private var shareParams: String? = ""
    /**
     * Platform numbers accepted by preCheck, in the numbering of the request's PLATFORM field.
     * Rebuilt on each platformInit.
     */
    private val supportPlatform = mutableListOf<Int>()
    /**
     * Written by share. The callbacks use the moduleName and funcName passed to them, not these
     * fields.
     */
    var moduleName = ""
    var funcName = ""

    /**
     * Returns early with isInit still false if the asset cannot be opened or read. A config that
     * is not valid JSON, or that lacks the appkey or secret strings, is logged by the second catch
     * and also leaves isInit false.
     */
    fun init(context: Context) {
        var configStr = ""
        // 读取配置文件
        try {
            // use closes the reader even when readText throws.
            context.assets.open(ShareConst.ShareModuleKey.SHARE_CONFIG).bufferedReader().use {
                configStr = it.readText()
            }
        } catch (e: Exception) {
            LogUtils.w("shareHandler appOnCreate failed", e)
            return
        }
        // If platformInit throws partway, supportPlatform may already hold some entries, but
        // isInit stays false, so no share goes through.
        try {
            JSONObject(configStr).let { config ->
                MobSDK.init(context, config.getString(ShareConst.ShareModuleKey.MOB_APPKEY), config.getString(ShareConst.ShareModuleKey.MOB_APPSECRET))
                platformInit(config)
                // Submits a granted privacy-policy result to MobSDK after the SDK and platforms
                // are set up.
                MobSDK.submitPolicyGrantResult(true) {}
            }
            isInit = true
        } catch (e: Exception) {
            LogUtils.w("shareHandler appOnCreate failed", e)
        }
    }

    /**
     * Every config key that matches a known platform key marks that platform as supported. Keys
     * that match none, such as the appkey and secret entries, fall to null and are skipped.
     */
    private fun platformInit(json: JSONObject) {
        supportPlatform.clear()
        val platformList = mutableListOf<HashMap<String, Any?>>()
        // json.keys() follows the config's key order. If a key appeared twice, its number would be
        // added to supportPlatform twice, which contains() does not mind.
        for (key in json.keys()) {
            // The stored number is the enum ordinal, shifted up by one when SinaWeibo is the first
            // constant. For example, SinaWeibo at ordinal 0 is stored as 1 and the constant at
            // ordinal 3 as 4. The result must match the PLATFORM values that callers send, or
            // preCheck rejects them.
            when (key) {
                ShareConst.ShareModuleKey.CONFIG_HOYOLAB_MIX -> PlatformDevInfo.HoYoLabMix
                ShareConst.ShareModuleKey.CONFIG_HOYOLAB_PIC -> PlatformDevInfo.HoYoLabPic
                ShareConst.ShareModuleKey.CONFIG_WECHAT -> PlatformDevInfo.Wechat
                ShareConst.ShareModuleKey.CONFIG_FACEBOOKMESSENGER -> PlatformDevInfo.FacebookMessenger
                ShareConst.ShareModuleKey.CONFIG_WECHATMOMENTS -> PlatformDevInfo.WechatMoments
                ShareConst.ShareModuleKey.CONFIG_MIHOYO_MIX -> PlatformDevInfo.MiHoYoMIX
                ShareConst.ShareModuleKey.CONFIG_MIHOYO_PIC -> PlatformDevInfo.MiHoYoPic
                ShareConst.ShareModuleKey.CONFIG_MIHOYO_COMMENT -> PlatformDevInfo.MiHoYoComment
                ShareConst.ShareModuleKey.CONFIG_KAKAOSTORY -> PlatformDevInfo.KakaoStory
                ShareConst.ShareModuleKey.CONFIG_QQ -> PlatformDevInfo.QQ
                ShareConst.ShareModuleKey.CONFIG_QZONE -> PlatformDevInfo.QZone
                ShareConst.ShareModuleKey.CONFIG_SINAWEIBO -> PlatformDevInfo.SinaWeibo
                ShareConst.ShareModuleKey.CONFIG_FACEBOOK -> PlatformDevInfo.Facebook
                ShareConst.ShareModuleKey.CONFIG_TWITTER -> PlatformDevInfo.Twitter
                ShareConst.ShareModuleKey.CONFIG_HOYOLAB_COMMENT -> PlatformDevInfo.HoYoLabComment
                ShareConst.ShareModuleKey.CONFIG_WHATSAPP -> PlatformDevInfo.WhatsApp
                ShareConst.ShareModuleKey.CONFIG_INSTAGRAM -> PlatformDevInfo.Instagram
                else -> null
            }?.let { platform ->
                supportPlatform.add((if (PlatformDevInfo.SinaWeibo.ordinal == 0) platform.ordinal + 1 else platform.ordinal))
                // The MiHoYo and HoYoLab entries are only marked as supported. Their config value
                // is not parsed and is not sent to ShareSDK, because those platforms share through
                // their own listeners in shareDirect.
                if (platform != PlatformDevInfo.MiHoYoMIX &&
                    platform != PlatformDevInfo.MiHoYoPic &&
                    platform != PlatformDevInfo.MiHoYoComment &&
                    platform != PlatformDevInfo.HoYoLabMix &&
                    platform != PlatformDevInfo.HoYoLabPic &&
                    platform != PlatformDevInfo.HoYoLabComment
                ) {
                    // getJSONObject throws if the value for this key is not an object. The whole
                    // init then fails through the catch in init.
                    platform.parseJson(json.getJSONObject(key))
                    platformList.add(platform.getDevInfoMap())
                }
            }

        }
        // ShareSDK gets dev info only when at least one ShareSDK-backed platform was configured.
        if (platformList.isNotEmpty()) {
            ShareSDK.setPlatformDevInfos(platformList)
        }
    }

    /**
     * 简单的调用share单元
     * 1.进行必要的预校验
     * 2.sdk分类执行分享
     */
    fun share(moduleName: String, funcName: String, params: String?) {
        // Reports the failure through callback with the caller's names even before they are stored
        // below.
        if (!isInit) {
            // 初始化失败，不再继续
            callback(moduleName, funcName, ShareResult.SHARE_SHARE_FAILED, "share failed | not init")
            return
        }
        ComboLog.i("share")
        this.moduleName = moduleName
        this.funcName = funcName
        shareParams = params
        // preCheck gets the names as arguments, so the fields set above are not needed for its
        // result.
        preCheck(params, moduleName, funcName)
    }

    /**
     * 解析分享参数并检测平台是否支持，必要时申请文件读写权限后再分享
     */
    fun preCheck(params: String?, moduleName: String, funcName: String) {
        // Null params fail at once. An empty or malformed string fails in the JSON catch below.
        if (params == null) {
            callback(moduleName, funcName, ShareResult.SHARE_SHARE_FAILED, "share failed | empty params")
            return
        }
        // A missing PLATFORM or TYPE key, or a non-integer value, throws here too and is reported
        // with the same "not the type of json" message. Any exception thrown synchronously by
        // shareDirect in this block is reported the same way.
        try {
            var json = JSONObject(params)
            val platformNum = json.getInt(ShareConst.ShareInfo.PLATFORM)
            // Only platforms found in the config during platformInit pass this check.
            if (!supportPlatform.contains(platformNum)) {
                callback(
                    moduleName,
                    funcName,
                    ShareResult.SHARE_SHARE_FAILED,
                    "share failed | unsupported platformNum $platformNum"
                )
                return
            }
            val type = json.getInt(ShareConst.ShareInfo.TYPE)

            // Storage permission is requested when the type is IMAGE or an IMAGES array exists,
            // but only for these six platforms. Instagram, WhatsApp and Messenger skip this check,
            // though share4ShareSDK still checks their client.
            val imageOrVideoList = json.optJSONArray(ShareConst.ShareInfo.IMAGES)
            // 如果是图文分享或者视频 且 是以下的分享类型，检测文件读写权限
            if ((type == ShareConst.ShareType.IMAGE || imageOrVideoList != null) && (platformNum == ShareConst.SharePlatform.FACEBOOK || platformNum == ShareConst.SharePlatform.KAKAOSTORY || platformNum == ShareConst.SharePlatform.QQ || platformNum == ShareConst.SharePlatform.WECHAT || platformNum == ShareConst.SharePlatform.WECHATMOMENTS || platformNum == ShareConst.SharePlatform.TWITTER)) {
                if (!PermissionUtils.checkPermission(
                        SDKConfig.getInstance().activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    val tip = ComboPermissionUtils.GotoSettingUIParam(
                        "",
                        BaseInfo.getInstance().getString("tips_share_goto_setting")
                    )
                    val tipDialog = ComboPermissionUtils.TipsUIParam(
                        BaseInfo.getInstance().getString("tips_share_permission")
                    )

                    // The share continues only from the permission result callback. On a grant,
                    // onSuccess runs shareDirect with the already-parsed json. On a denial,
                    // onFailure reports SHARE_SHARE_FAILED and nothing is shared.
                    ComboPermissionUtils.requestPermission(
                        SDKConfig.getInstance().activity,
                        ComboPermissionUtils.RequestPermissionParam(
                            ShareConst.PermissonRequestCode.SHARE_ALL_PERMISSON_REQUEST_CODE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, object :
                                ComboPermissionUtils.RequestPermissionResultCallback {
                                override fun onSuccess() {
                                    shareDirect(json, moduleName, funcName)
                                }

                                override fun onFailure() {
                                    callback(
                                        moduleName,
                                        funcName,
                                        ShareResult.SHARE_SHARE_FAILED,
                                        "share Failed |  user do not grant for necessary permission"
                                    )
                                }

                            },
                            tipDialog,
                            tip
                        )
                    )
                } else {
                    // The permission is already held, so the share runs without a prompt.
                    shareDirect(json, moduleName, funcName)
                }
            } else {
                shareDirect(json, moduleName, funcName)
            }

        } catch (e: Exception) {
            // Both the log line and the reply describe any exception in the try block as a
            // JSON-format problem.
            ComboLog.d("params is not the type of json")
            callback(
                moduleName,
                funcName,
                ShareResult.SHARE_SHARE_FAILED,
                "share Failed | params is not the type of json"
            )
        }
    }

    fun shareDirect(
        json: JSONObject,
        moduleName: String,
        funcName: String,
    ) {
        // Reads PLATFORM again from the parsed object. For an unmatched number p stays null.
        val platformNum = json.getInt(ShareConst.ShareInfo.PLATFORM)
        var p: PlatformDevInfo? = null
        when (platformNum) {
            ShareConst.SharePlatform.SINAWEIBO -> p = PlatformDevInfo.SinaWeibo
            ShareConst.SharePlatform.QQ -> p = PlatformDevInfo.QQ
            ShareConst.SharePlatform.WECHAT -> p = PlatformDevInfo.Wechat
            ShareConst.SharePlatform.TWITTER -> p = PlatformDevInfo.Twitter
            ShareConst.SharePlatform.KAKAOSTORY -> p = PlatformDevInfo.KakaoStory
            ShareConst.SharePlatform.QZONE -> p = PlatformDevInfo.QZone
            ShareConst.SharePlatform.WECHATMOMENTS -> p = PlatformDevInfo.WechatMoments
            ShareConst.SharePlatform.FACEBOOK -> p = PlatformDevInfo.Facebook
            ShareConst.SharePlatform.INSTAGRAM -> p = PlatformDevInfo.Instagram
            ShareConst.SharePlatform.WHATSAPP -> p = PlatformDevInfo.WhatsApp
            ShareConst.SharePlatform.FACEBOOKMESSENGER -> p = PlatformDevInfo.FacebookMessenger
            ShareConst.SharePlatform.MIHOYO_MIX -> p = PlatformDevInfo.MiHoYoMIX
            ShareConst.SharePlatform.MIHOYO_PIC -> p = PlatformDevInfo.MiHoYoPic
            ShareConst.SharePlatform.MIHOYO_COMMENT -> p = PlatformDevInfo.MiHoYoComment
            ShareConst.SharePlatform.HOYOLAB_MIX -> p = PlatformDevInfo.HoYoLabMix
            ShareConst.SharePlatform.HOYOLAB_PIC -> p = PlatformDevInfo.HoYoLabPic
            ShareConst.SharePlatform.HOYOLAB_COMMENT -> p = PlatformDevInfo.HoYoLabComment
            else -> {

            }
        }
        // MiHoYo and HoYoLab numbers go to their own flows. Everything else, including an
        // unmatched null p, goes to ShareSDK.
        if (p == PlatformDevInfo.MiHoYoMIX || p == PlatformDevInfo.MiHoYoPic || p == PlatformDevInfo.MiHoYoComment) {
            share4MiHoYo(moduleName, funcName, p, json)
        } else if (p == PlatformDevInfo.HoYoLabMix || p == PlatformDevInfo.HoYoLabPic || p == PlatformDevInfo.HoYoLabComment) {
            share4HoYoLab(moduleName, funcName, p, json)
        } else {
            // With a null p, share4ShareSDK finds an empty platform name and reports "unsupported
            // platformNum". For example, a number with no branch above gets that failure.
            share4ShareSDK(moduleName, funcName, p, platformNum, json)
        }
    }

    private fun share4MiHoYo(
        moduleName: String,
        funcName: String,
        p: PlatformDevInfo?,
        json: JSONObject
    ) {
        // A null p does nothing and sends no callback. The caller gets code 0 with "share succeed"
        // as soon as the share starts. Later cancel, error and success events are only logged, and
        // the caller is not told of them.
        p?.share(json, object : MysShareStatusListener {
            override fun onShareCancel() {
                LogUtils.d("share onShareCancel")
            }

            override fun onShareError(errorCode: Int) {
                LogUtils.d("share onError errorCode $errorCode")
            }

            override fun onShareStart() {
                LogUtils.d("share onShareStart")
                callback(
                    moduleName,
                    funcName,
                    0,
                    "share succeed"
                )
            }

            override fun onShareSuccess() {
                LogUtils.d("share onShareSuccess")
            }

        })
    }

    private fun share4HoYoLab(
        moduleName: String,
        funcName: String,
        p: PlatformDevInfo?,
        json: JSONObject
    ) {
        // Same flow as share4MiHoYo, but with HoYoShareStatusListener. Code 0 is reported on
        // start, and later events are only logged.
        p?.share(json, object : HoYoShareStatusListener {
            override fun onShareCancel() {
                LogUtils.d("share onShareCancel")
            }

            override fun onShareError(errorCode: Int) {
                LogUtils.d("share onError errorCode $errorCode")
            }

            override fun onShareStart() {
                LogUtils.d("share onShareStart")
                callback(
                    moduleName,
                    funcName,
                    0,
                    "share succeed"
                )
            }

            override fun onShareSuccess() {
                LogUtils.d("share onShareSuccess")
            }

        })
    }

    private fun share4ShareSDK(
        moduleName: String,
        funcName: String,
        p: PlatformDevInfo?,
        platformNum: Int,
        json: JSONObject,
    ) {
        // A null p, or a PlatformDevInfo with no name, gives an empty name and is rejected as
        // unsupported.
        val platformName = p?.getPlatformName()
        if (TextUtils.isEmpty(platformName)) {
            callback(
                moduleName, funcName, ShareResult.SHARE_SHARE_FAILED,
                "share failed | unsupported platformNum $platformNum"
            )
            return
        }
        // Uses the name registered with ShareSDK through setPlatformDevInfos in platformInit.
        val platform = ShareSDK.getPlatform(platformName)

        // For these nine platforms the share stops with SHARE_SHARE_NOT_INSTALLED when ShareSDK
        // reports no valid client app.
        if ((platformNum == ShareConst.SharePlatform.FACEBOOK || platformNum == ShareConst.SharePlatform.INSTAGRAM || platformNum == ShareConst.SharePlatform.KAKAOSTORY || platformNum == ShareConst.SharePlatform.QQ || platformNum == ShareConst.SharePlatform.WECHAT || platformNum == ShareConst.SharePlatform.WECHATMOMENTS || platformNum == ShareConst.SharePlatform.FACEBOOKMESSENGER || platformNum == ShareConst.SharePlatform.TWITTER || platformNum == ShareConst.SharePlatform.WHATSAPP)) {
            if (!platform.isClientValid) {
                callback(
                    moduleName, funcName, ShareResult.SHARE_SHARE_NOT_INSTALLED,
                    "share failed| not install $platformName"
                )
                return
            }
        }

        // QZone is checked instead by passing these package names to ShareUtils.isValidClient. A
        // false result is reported as not installed.
        if (platformNum == ShareConst.SharePlatform.QZONE) {
            if (!ShareUtils.isValidClient(
                    mutableListOf(
                        "com.tencent.mobileqq",
                        "com.tencent.mobileqqi", "com.tencent.qqlite",
                        "com.tencent.minihd.qq", "com.tencent.tim", "com.qzone"
                    ).toTypedArray()
                )
            ) {
                callback(
                    moduleName, funcName, ShareResult.SHARE_SHARE_NOT_INSTALLED,
                    "share failed| not install $platformName"
                )
                return
            }
        }
        // Attached to every ShareSDK result so the caller gets the platform and type back, for
        // example {platform: 4, type: 2} (using the ShareInfo key names). getInt cannot fail here,
        // because preCheck already read TYPE.
        val callbackData = hashMapOf<String, Any?>(
            ShareConst.ShareInfo.PLATFORM to platformNum, ShareConst.ShareInfo.TYPE to json.getInt(ShareConst.ShareInfo.TYPE)
        )
        // The listener is set before share is called, so every outcome of this share reaches
        // callback with its own moduleName and funcName.
        platform.apply {
            setPlatformActionListener(
                object : PlatformActionListener {
                    override fun onComplete(
                        sharePlatform: Platform?, action: Int,
                        result: HashMap<String, Any>?
                    ) {
                        callback(moduleName, funcName, 0, "share succeed", callbackData)
                    }

                    override fun onCancel(sharePlatform: Platform?, action: Int) {
                        callback(moduleName, funcName, ShareResult.SHARE_SHARE_CANCEL, "share canceled", callbackData)
                    }

                    override fun onError(sharePlatform: Platform?, action: Int, throwable: Throwable) {
                        LogUtils.wtf("share onError", throwable)
                        callback(moduleName, funcName, ShareResult.SHARE_SHARE_FAILED, "share failed", callbackData)
                    }

                })
        }.share(Platform.ShareParams().apply {
            // PlatformDevInfo fills the ShareSDK params from the request json. p is not null at
            // this point, because the empty-name check above returned first.
            p?.setPlatformShareParams(this, json)
        })
    }


    /**
     * Builds {"ret": code, "msg": msg} plus "data" when given, and sends it as JSON through
     * FrameworkHandler.callback under funcName. For example, a cancel reports ret
     * SHARE_SHARE_CANCEL with msg "share canceled".
     */
    fun callback(funcName: String, code: Int, msg: String, data: Map<String, Any?>? = null) {
        // 传入的没有moduleName，使用callback-funcName
        val ret = hashMapOf<String, Any?>()
        ret["ret"] = code
        ret["msg"] = msg
        if (data != null) {
            ret["data"] = data
        }
        FrameworkHandler.getInstance().callback(funcName, GsonUtils.toString(ret))
    }


    /**
     * An empty moduleName goes to the funcName-only overload. Otherwise funcName is put inside the
     * body, and the result is sent through moduleCallback to that module.
     */
    fun callback(
        moduleName: String, funcName: String, code: Int, msg: String,
        data: Map<String, Any?>? = null
    ) {
        // 传入的没有moduleName，使用callback-funcName
        if (TextUtils.isEmpty(moduleName)) {
            callback(funcName, code, msg, data)
        } else {
            val ret = hashMapOf<String, Any?>()
            // For the "web" module, webViewName and callbackName are copied from the stored
            // shareParams, when present, so the reply reaches the right page. This reads the
            // latest share call's params, not necessarily the request that produced this result.
            if (TextUtils.equals(moduleName, "web")) {
                GsonUtils.toMaps(shareParams)?.let { it ->
                    if (it.containsKey("webViewName")) {
                        ret["webViewName"] = it["webViewName"]
                    }
                    if (it.containsKey("callbackName")) {
                        ret["callbackName"] = it["callbackName"]
                    }
                }

            }
            ret["funcName"] = funcName
            ret["ret"] = code
            ret["msg"] = msg
            if (data != null) {
                ret["data"] = data
            }
            // The body holds funcName, ret, msg and, when given, data and the web routing keys.
            FrameworkHandler.getInstance().moduleCallback(moduleName, GsonUtils.toString(ret))
        }


    }

    // 判断app是否在内存中
    private fun isAppLive(context: Context, pkg: String): Boolean {
        // Returns true only when the package is installed and its flags show it is not a system
        // app, not an updated system app and not stopped. An unknown package logs and returns
        // false.
        return try {
            val packageInfo = context.packageManager.getPackageInfo(pkg, 0)
            val notSystem = (packageInfo.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM) == 0
            val notUpdatedSystem = (packageInfo.applicationInfo!!.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
            val notStopped = (packageInfo.applicationInfo!!.flags and ApplicationInfo.FLAG_STOPPED) == 0
            notSystem && notUpdatedSystem && notStopped
        } catch (e: PackageManager.NameNotFoundException) {
            ComboLog.d("isAppLive", e)
            false
        }
    }

    /**
     * The single ShareHandler is created when HandlerHolder is first accessed, which happens when
     * the companion initialises instance.
     */
    private object HandlerHolder {
        private val holder: ShareHandler = ShareHandler()

        fun getHolder(): ShareHandler {
            return holder
        }
    }

    companion object {
        /**
         * Starts as the HandlerHolder instance. After setInstance, getInstance returns the
         * replacement instead.
         */
        private var instance: ShareHandler = HandlerHolder.getHolder()
        fun getInstance(): ShareHandler {
            return instance
        }

        /**
         * Replaces the shared instance for all later getInstance calls. Callers that already hold
         * the old instance keep using it.
         */
        fun setInstance(handler: ShareHandler) {
            instance = handler
        }

    }
}
