/*
 * Declares the push operations: lifecycle hooks, then calls that each take the game's parameter
 * string, which PushImpl reads as JSON and answers through the framework callback.
 */
package com.torvinor.module.push

import android.content.Context
import android.content.Intent

/** The push implementation that PushModule loads by name and hands its calls to. */
interface PushTemp {
    fun attachBaseContext(context: Context)

    fun appOnCreate(context: Context)

    fun init()

    fun onNewIntent(intent: Intent?)

    fun gameInit()

    fun enterGame()

    fun setAlias(params: String?)

    fun deleteAlias(params: String?)

    fun checkTagBindState(params: String?)

    fun addTags(params: String?)

    fun deleteTags(params: String?)

    fun cleanTags(params: String?)

    fun setTags(params: String?)

    fun getAllTags(params: String?)

    fun addLocalNotification(params: String?)

    fun removeLocalNotification(params: String?)

    fun clearLocalNotifications(params: String?)
}
