/*
 * Declares the crash reporter contract on top of the module root and game lifecycle interfaces,
 * together with the string names dispatchers match to route calls.
 */
package com.landaren.combo.crash

import android.app.Application
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.interf.IGameLifecycle

interface ICrashModule: IComboModuleInterfaceRoot, IGameLifecycle{
    object InvokeName{
        /**
         * FirebaseCrashlyticsReporter.Dispatcher has no case for this name, so there it falls to
         * the no-such-method branch.
         */
        const val CONFIG = "config"
        const val ENABLE_REPORT = "set_enable"
        const val SET_CUSTOM_KEY = "set_custom_key"
        const val APPEND_LOG = "append_log"
        const val CRASH_IN_JAVA = "crash_in_java"
        const val DELETE_UNSENT_EVENT = "delete_unsent_event"
        const val SET_USER_ID = "set_user_id"
    }
    fun initCrashReporter(application: Application?)
    fun setCustomKey(key:String?,value:Any?)
    fun appendLog(message:String?)
    fun setUserId(id:String?)
    fun recordException(e: Exception?)
    fun deleteUnsentReports()
    /**
     * The Firebase implementation turns collection on only for the exact string "1".
     */
    fun enableReport(enableString:String?)
}
