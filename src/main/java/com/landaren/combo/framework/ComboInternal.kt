/*
 * Routes the game's calls by module and function name. ROOT calls are handled here; any other name
 * goes to the dispatcher registered under it. An unknown name gets a NO_SUCH_METHOD answer through
 * DefaultInvokeCallback, but only if the game gave a callback index. The language, environment and
 * game-stage broadcasts filter the modules map by interface at the time of the call. A module
 * therefore only hears the ones that come after its register. invokeRoot also writes the language
 * and environment into SDKInfo and the entered role and server into SDKData, which AccountChannel
 * reads back.
 */
package com.landaren.combo.framework

import android.app.Application
import com.landaren.combo.MHYCombo
import com.landaren.combo.ad.IAdReport
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.config.ComboConfig
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.interf.LoginData
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.passport.platform.os.ICookieTokenForWebView
import com.torvinor.module.passport.platform.os.IPassportPlatformOSModuleInternal
import com.torvinor.module.passport.platform.os.PassportCookieToken
import com.torvinor.module.watermark.IWaterMarkModuleInternal
import com.torvinor.module.watermark.WaterMarkModule
import com.torvinor.module.platform.data.SDKData
import org.json.JSONObject

/**
 * The new-style modules, each registered under its module name with its dispatcher. The game's
 * calls reach a module's dispatcher by that name; the calls of module ROOT set the language or
 * the environment and tell every module the game's stages.
 */
object ComboInternal {
    const val ROOT = "combo"
    /**
     * Sent as ret both in the callback and in invokeReturn's error JSON when the module or root
     * method is unknown.
     */
    const val NO_SUCH_METHOD = -10

    /**
     * LinkedHashMap keeps registration order, so broadcasts reach modules in the order they were
     * registered. Registering a name again replaces its value without moving it.
     */
    private val modules = LinkedHashMap<String, Any>()
    private val dispatchers = LinkedHashMap<String, IComboDispatcher>()

    /** Registers a module (IComboModuleInterfaceRoot and/or IGameLifecycle) and its dispatcher. */
    fun register(name: String, module: Any?, dispatcher: IComboDispatcher?) {
        // A null module or dispatcher leaves any earlier entry under that name untouched. So a
        // name can carry a module without a dispatcher, or the reverse.
        module?.let { modules[name] = it }
        dispatcher?.let { dispatchers[name] = it }
    }

    fun module(name: String): Any? = modules[name]

    fun dispatcher(name: String): IComboDispatcher? = dispatchers[name]

    /** The game and its settings, as the app's config gives them. */
    fun info(): ComboConfig = ConfigCenter.currentConfig()

    fun accountChannelInternal(): AccountChannel = AccountChannel

    /**
     * as? gives null both when nothing is registered under the name and when the object lacks the
     * interface.
     */
    fun passportPlatformOSInternal() = module("passport_os") as? IPassportPlatformOSModuleInternal

    /** The cookie token for web pages, while the passport is there. */
    fun passportPlatformInternal(): ICookieTokenForWebView? = passportPlatformOSInternal()?.let { PassportCookieToken }
    fun waterMarkModuleInternal() = module(WaterMarkModule.NAME) as? IWaterMarkModuleInternal

    /** The analytics module, which the login tells of the player's login and logout. */
    fun adReport() = module("analytics") as? IAdReport

    /** The player as the channel knows them: the logged-in account, and the role and server entered with. */
    object AccountChannel {
        /**
         * Both getters read SDKData on every access, so they reflect the latest game_enter.
         */
        val serverId: String? get() = SDKData.getInstance().gameData.serverId
        val roleId: String? get() = SDKData.getInstance().gameData.roleId

        fun getLoginData(): LoginData? = MHYCombo.accountModule()?.loginData
    }

    /** The app's start: every module's init. */
    fun init(application: Application) {
        roots().forEach { it.init(application) }
    }

    fun invoke(moduleName: String, functionName: String, params: String?, callbackIndex: Int) {
        if (moduleName == ROOT) {
            invokeRoot(functionName, params, callbackIndex)
            return
        }
        val dispatcher = dispatchers[moduleName]
        if (dispatcher == null) {
            ComboLog.w("no module $moduleName for $functionName")
            // A negative callbackIndex means the game wants no answer, so the failure is then only
            // logged.
            if (callbackIndex >= 0) {
                DefaultInvokeCallback(callbackIndex, functionName, moduleName)
                    .callback(NO_SUCH_METHOD, "no such module: $moduleName")
            }
            return
        }
        dispatcher.invoke(functionName, params, callbackIndex)
    }

    fun invokeReturn(moduleName: String, functionName: String, params: String?): String {
        // The dispatcher's string is returned as is. Only a missing module gives the built-in
        // JSON: for module "x", {"ret":-10,"msg":"no such module: x"}.
        return dispatchers[moduleName]?.invokeReturn(functionName, params)
            ?: "{\"ret\":$NO_SUCH_METHOD,\"msg\":\"no such module: $moduleName\"}"
    }

    private fun invokeRoot(functionName: String, params: String?, callbackIndex: Int) {
        // Params may be plain text rather than JSON, e.g. en for set_language. A parse failure, or
        // null params, gives an empty object, so the opt calls below fall back to the raw params.
        val json = try {
            JSONObject(params ?: "")
        } catch (e: Exception) {
            JSONObject()
        }
        when (functionName) {
            "set_language" -> {
                val lang = json.optString("language", params ?: "")
                SDKInfo.callerInfo.language = lang
                roots().forEach { it.setLanguage(lang) }
            }
            "set_environment" -> {
                // Params {"env":2} give 2. Params 2 fail to parse, so toIntOrNull gives 2. Text
                // that is neither gives 0.
                val env = json.optInt("env", params?.toIntOrNull() ?: 0)
                SDKInfo.envInfo.env = env
                roots().forEach { it.setEnvironment(env) }
            }
            "game_init_start" -> lifecycles().forEach { it.onGameInitStart() }
            "game_init_success" -> lifecycles().forEach { it.onGameInitSuccess() }
            "game_enter" -> {
                val userId = json.optString("user_id")
                val region = json.optString("region")
                // Stored before the broadcast, so a module reading AccountChannel inside
                // onGameEnter already sees the new role and server. A missing key stores an empty
                // string, because optString defaults to empty.
                SDKData.getInstance().gameData.roleId = userId
                SDKData.getInstance().gameData.serverId = region
                SDKData.getInstance().gameData.roleLevel = json.optString("level")
                lifecycles().forEach { it.onGameEnter(userId, region) }
            }
            "game_reconnection" -> lifecycles().forEach { it.onGameReconnection() }
            "game_exit" -> lifecycles().forEach { it.onGameExit() }
            else -> {
                // Unknown methods return here, so the success answer below is never sent for them.
                if (callbackIndex >= 0) {
                    DefaultInvokeCallback(callbackIndex, functionName, ROOT)
                        .callback(NO_SUCH_METHOD, "no such method: $functionName found in combo.")
                }
                return
            }
        }
        // Every known root method answers 0 and success after its broadcast has run.
        if (callbackIndex >= 0) {
            DefaultInvokeCallback(callbackIndex, functionName, ROOT).callback(0, "success")
        }
    }

    /**
     * Filtered on every call, so a module registered later is included in later broadcasts.
     */
    private fun roots() = modules.values.filterIsInstance<IComboModuleInterfaceRoot>()

    private fun lifecycles() = modules.values.filterIsInstance<IGameLifecycle>()
}
