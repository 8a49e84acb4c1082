/*
 * Bridges the framework's module lifecycle and string-keyed calls to a push implementation that is
 * found by reflection when the object is first initialised. Among the lifecycle hooks, only init,
 * onNewIntent, attachBaseContext and appOnCreate reach the implementation; the rest do nothing.
 * invoke and moduleCall map function names to implementation calls and pass params through
 * unchanged. If loading fails, pushImpl stays null and every forwarded call becomes a silent
 * no-op.
 */
package com.torvinor.module.push

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object PushModule : BaseModule(){

    /**
     * Alias sending mode set by the set_alias_type module call. It starts as NOT_AUTO_SEND_ALIAS
     * (0) and is not checked against the three constants below, so any parsed integer is stored.
     */
    var aliasType:Int = NOT_AUTO_SEND_ALIAS
    const val NOT_AUTO_SEND_ALIAS = 0
    const val CLIENT_AUTO_SEND_ALIAS = 1
    const val SERVER_AUTO_SEND_ALIAS = 2

    /**
     * Resolved once when the object initialises, before any lifecycle method can run on it. Null
     * means the implementation class was missing or could not be instantiated.
     */
    private val pushImpl = loadPushImpl()

    /**
     * 动态注入实现类
     * */
    private fun loadPushImpl(): PushTemp? {
        // Resolution has three steps: load the class by name, read its static Companion field,
        // then call getInstance on the companion. Each caught failure is logged at warn, with the
        // stack trace at verbose, and yields null instead of propagating.
        val className = "com.torvinor.module.push.impl.PushImpl"
        ComboLog.d("class loading className : $className,isKotlin : true")
        if (TextUtils.isEmpty(className)) {
            ComboLog.w("class name is null")
            return null
        }
        val clazz: Class<*>
        try {
            // Any Exception here, such as ClassNotFoundException when the implementation is not
            // packaged, ends loading with null.
            clazz = Class.forName(className)
        } catch (e: Exception) {
            ComboLog.w("class name can not for name to T ." + Log.getStackTraceString(e))
            return null
        }
        // Kotlin implementation: resolve the instance through Companion.getInstance()
        val companion: Any
        val getInstance: Method?
        try {
            // Java reflection sees a Kotlin companion object as a static field named Companion, so
            // get(null) can read it without an instance.
            val companionField: Field = clazz.getDeclaredField("Companion")
            companionField.isAccessible = true
            companion = companionField.get(null)!!
            // The lookup is on the companion's own class, so getInstance must be declared there
            // rather than inherited.
            getInstance = companion.javaClass.getDeclaredMethod("getInstance")
        } catch (e: NoSuchFieldException) {
            ComboLog.w("$className NoSuchFieldException ,Failed to invoke, ignored")
            ComboLog.v("it can not find field 'Companion'." + Log.getStackTraceString(e))
            return null
        } catch (e: NoSuchMethodException) {
            ComboLog.w("$className NoSuchMethodException ,Failed to invoke, ignored")
            ComboLog.v("it can not find method 'getInstance'." + Log.getStackTraceString(e))
            return null
        }
        return try {
            // The companion is the receiver, and the result is cast to PushTemp; a null result
            // stays null.
            getInstance?.invoke(companion) as PushTemp?
        } catch (e: IllegalAccessException) {
            ComboLog.w("$className IllegalAccessException,Failed to invoke, ignored")
            ComboLog.v(Log.getStackTraceString(e))
            null
        } catch (e: IllegalArgumentException) {
            ComboLog.w("$className IllegalArgumentException,Failed to invoke, ignored")
            ComboLog.v(Log.getStackTraceString(e))
            null
        } catch (e: InvocationTargetException) {
            ComboLog.w("$className InvocationTargetException,Failed to invoke, ignored")
            ComboLog.v(Log.getStackTraceString(e))
            null
        }
    }


    override fun init() {
        pushImpl?.init()
    }

    override fun setDevParams(params: String) {
    }

    override fun onNewIntent(intent: Intent?) {
        pushImpl?.onNewIntent(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
    }

    override fun onSaveInstanceState(outState: Bundle?) {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
    }

    override fun onBackPressed() {
    }

    override fun onStart() {
    }

    override fun onStop() {
    }

    override fun onRestart() {
    }

    override fun attachBaseContext(context: Context, params: String?) {
        pushImpl?.attachBaseContext(context)
    }

    override fun appOnCreate(app: Application) {
        pushImpl?.appOnCreate(app)
    }


    /**
     * Returns an empty string for every funcName.
     */
    override fun invokeReturn(funcName: String, params: String?): String {
        return ""
    }

    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {
        ComboLog.i("push module call :from module name $fromModuleName , function name $funcName , params $params")
        // Other names are only logged above.
        when(funcName){
            "set_alias_type"->{
                aliasType = FrameworkTools.stringToIntSafely(params,NOT_AUTO_SEND_ALIAS)
            }
            "enter_game"->{
                //进入游戏
                pushImpl?.enterGame()
            }
        }
    }

    override fun moduleCallReturn(funcName: String, params: String?): String {
        return ""
    }

    override fun invoke(funcName: String, params: String?) {
        ComboLog.i("invoke:$funcName,params:$params")
        // Each recognised name passes the raw params string to the matching implementation method;
        // push_game_init passes nothing. Unknown names do nothing beyond the log line.
        when(funcName){
            "push_check_tag_bind_state" ->{
                pushImpl?.checkTagBindState(params)
            }
            "push_set_alias" ->{
                pushImpl?.setAlias(params)
            }
            "push_game_init" ->{
                pushImpl?.gameInit()
            }
            "push_delete_tags" ->{
                pushImpl?.deleteTags(params)
            }
            "push_add_tags" ->{
                pushImpl?.addTags(params)
            }
            "push_clean_tags" ->{
                pushImpl?.cleanTags(params)
            }
            "push_clear_local_notification" ->{
                pushImpl?.clearLocalNotifications(params)
            }
            "push_delete_alias" ->{
                pushImpl?.deleteAlias(params)
            }
            "push_get_all_tags" ->{
                pushImpl?.getAllTags(params)
            }
            "push_add_local_notification" ->{
                pushImpl?.addLocalNotification(params)
            }
            "push_remove_local_notification" ->{
                pushImpl?.removeLocalNotification(params)
            }
            "push_set_tags" ->{
                pushImpl?.setTags(params)
            }
        }
    }

    override fun onDestroy() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }
}
