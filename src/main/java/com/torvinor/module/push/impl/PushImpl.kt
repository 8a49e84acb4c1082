/*
 * Keeps the push token, alias, tag set and pending local notifications in one private preference
 * file. Alias and tag changes go to the push service once a token exists, so changes made before
 * gameInit are sent by it later. Each local notification is stored as JSON under its id and
 * scheduled as a wakeup alarm, whose broadcast LocalNotificationReceiver turns into a notification
 * while taking the entry out. attachBaseContext or appOnCreate must run first, since the
 * preferences and system services read the context.
 */
package com.torvinor.module.push.impl

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.google.gson.Gson
import com.pushservice.PushService
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.push.PushModule
import com.torvinor.module.push.PushResult
import com.torvinor.module.push.PushTemp
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Push on this device: the alias, the tags and the local notifications are kept in the app's
 * preferences; once push_game_init has registered the device with the remote push service, the
 * alias and tags are handed to it too. Every push_* call is answered to the game as
 * {"ret": 0 or PushResult.FAILED, "msg", "data"}.
 */
class PushImpl private constructor() : PushTemp {
    /**
     * Replaced by the application context in appOnCreate; reading it before either setter throws.
     */
    private lateinit var context: Context

    private val prefs get() = context.getSharedPreferences(STORE, Context.MODE_PRIVATE)

    override fun attachBaseContext(context: Context) {
        this.context = context
    }

    override fun appOnCreate(context: Context) {
        this.context = context.applicationContext
        // Channels exist only from API 26, where LocalNotificationReceiver posts under this
        // channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            val manager = context.getSystemService(NotificationManager::class.java)!!
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "Game", NotificationManager.IMPORTANCE_DEFAULT))
        }
    }

    override fun init() {
    }

    override fun onNewIntent(intent: Intent?) {
    }

    /** Registers the device with the push service and hands it the alias and tags kept so far. */
    override fun gameInit() {
        // A stored token is reused, so registration happens only while none is kept; later calls
        // just resend the alias and tags.
        val token = prefs.getString(KEY_TOKEN, null) ?: PushService.register().also {
            prefs.edit().putString(KEY_TOKEN, it).apply()
        }
        PushService.bindAlias(token, alias())
        PushService.setTags(token, tags())
        answer("push_game_init", 0, "ok", mapOf("token" to token))
    }

    /** With the alias sent by the client, the game's user becomes the alias. */
    override fun enterGame() {
        val userId = SDKData.getInstance().gameData.roleId
        // Only with the client-sent alias type and a set role id; the role id then replaces any
        // stored alias.
        if (PushModule.aliasType == PushModule.CLIENT_AUTO_SEND_ALIAS && !userId.isNullOrEmpty()) {
            saveAlias(userId)
        }
    }

    override fun setAlias(params: String?) {
        // No params, invalid JSON or no alias key all give an empty string and so the failure
        // answer.
        val alias = json(params)?.optString("alias").orEmpty()
        if (alias.isEmpty()) {
            answer("push_set_alias", PushResult.FAILED, "no alias")
            return
        }
        saveAlias(alias)
        answer("push_set_alias", 0, "ok", mapOf("alias" to alias))
    }

    override fun deleteAlias(params: String?) {
        // Storing null removes the key, and null is passed to bindAlias when a token exists.
        saveAlias(null)
        answer("push_delete_alias", 0, "ok")
    }

    override fun checkTagBindState(params: String?) {
        val tag = json(params)?.optString("tag").orEmpty()
        // Checks the locally kept set only; with no tag key it checks the empty string.
        answer("push_check_tag_bind_state", 0, "ok", mapOf("tag" to tag, "bound" to (tag in tags())))
    }

    override fun addTags(params: String?) {
        // Set union keeps each tag once: kept [a, b] plus given [b, c] gives [a, b, c].
        changeTags("push_add_tags", params) { tags, given -> tags + given }
    }

    override fun deleteTags(params: String?) {
        changeTags("push_delete_tags", params) { tags, given -> tags - given }
    }

    override fun setTags(params: String?) {
        changeTags("push_set_tags", params) { _, given -> given }
    }

    override fun cleanTags(params: String?) {
        saveTags(emptySet())
        answer("push_clean_tags", 0, "ok", mapOf("tags" to emptyList<String>()))
    }

    override fun getAllTags(params: String?) {
        answer("push_get_all_tags", 0, "ok", mapOf("tags" to tags().toList()))
    }

    /** {"id", "title", "content", "delay" (seconds)}: shown by the system after the delay. */
    override fun addLocalNotification(params: String?) {
        val json = json(params)
        // Only id is required, and a missing delay reads as 0, so the alarm is due at once. A
        // reused id overwrites the stored entry, and the equal PendingIntent replaces its earlier
        // alarm.
        if (json == null || !json.has("id")) {
            answer("push_add_local_notification", PushResult.FAILED, "invalid params")
            return
        }
        val id = json.optInt("id")
        // Delay is in seconds: 60 added at time T ms gives T + 60000, which is stored with the
        // entry.
        json.put("time", System.currentTimeMillis() + json.optLong("delay") * 1000)
        prefs.edit().putString(KEY_NOTIFICATION + id, json.toString()).apply()
        alarms().set(AlarmManager.RTC_WAKEUP, json.getLong("time"), pending(id))
        answer("push_add_local_notification", 0, "ok", mapOf("id" to id))
    }

    override fun removeLocalNotification(params: String?) {
        // The id must be given and still stored, so an entry already shown and taken out fails
        // here.
        val id = json(params)?.takeIf { it.has("id") }?.optInt("id")
        if (id == null || !prefs.contains(KEY_NOTIFICATION + id)) {
            answer("push_remove_local_notification", PushResult.FAILED, "no such notification")
            return
        }
        cancel(id)
        answer("push_remove_local_notification", 0, "ok", mapOf("id" to id))
    }

    override fun clearLocalNotifications(params: String?) {
        // Each key's suffix is its id, so notification_7 gives 7; cancelAll then also removes
        // notifications already on screen.
        prefs.all.keys.filter { it.startsWith(KEY_NOTIFICATION) }
            .forEach { cancel(it.removePrefix(KEY_NOTIFICATION).toInt()) }
        context.getSystemService(NotificationManager::class.java)!!.cancelAll()
        answer("push_clear_local_notification", 0, "ok")
    }

    /** The notification id's entry, taken out of the store when the system shows it. */
    internal fun takeNotification(id: Int): JSONObject? {
        // Taking the entry out means it is shown once, and afterwards removeLocalNotification
        // treats it as unknown.
        val text = prefs.getString(KEY_NOTIFICATION + id, null) ?: return null
        prefs.edit().remove(KEY_NOTIFICATION + id).apply()
        return JSONObject(text)
    }

    private fun changeTags(funcName: String, params: String?, change: (Set<String>, Set<String>) -> Set<String>) {
        val array = json(params)?.optJSONArray("tags")
        if (array == null) {
            answer(funcName, PushResult.FAILED, "no tags")
            return
        }
        val given = (0 until array.length()).map { array.getString(it) }.toSet()
        val tags = change(tags(), given)
        saveTags(tags)
        answer(funcName, 0, "ok", mapOf("tags" to tags.toList()))
    }

    private fun alias(): String? = prefs.getString(KEY_ALIAS, null)

    private fun saveAlias(alias: String?) {
        prefs.edit().putString(KEY_ALIAS, alias).apply()
        // Before gameInit there is no token, so the alias is only stored.
        token()?.let { PushService.bindAlias(it, alias) }
    }

    private fun tags(): Set<String> {
        // Kept as JSON array text; none stored reads as empty, and LinkedHashSet keeps the stored
        // order.
        val array = JSONArray(prefs.getString(KEY_TAGS, "[]"))
        return (0 until array.length()).mapTo(LinkedHashSet()) { array.getString(it) }
    }

    private fun saveTags(tags: Set<String>) {
        prefs.edit().putString(KEY_TAGS, JSONArray(tags).toString()).apply()
        token()?.let { PushService.setTags(it, tags) }
    }

    private fun token(): String? = prefs.getString(KEY_TOKEN, null)

    private fun cancel(id: Int) {
        alarms().cancel(pending(id))
        prefs.edit().remove(KEY_NOTIFICATION + id).apply()
    }

    private fun alarms() = context.getSystemService(AlarmManager::class.java)!!

    /**
     * The id is the request code because extras take no part in PendingIntent matching; cancel
     * builds the same intent to find this id's alarm.
     */
    private fun pending(id: Int): PendingIntent = PendingIntent.getBroadcast(
        context, id,
        Intent(context, LocalNotificationReceiver::class.java).putExtra(LocalNotificationReceiver.EXTRA_ID, id),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )

    private fun json(params: String?): JSONObject? = try {
        // Null params become an empty string, which JSONObject rejects, so null and malformed
        // input both log and give null.
        JSONObject(params ?: "")
    } catch (e: JSONException) {
        ComboLog.w("push params are no JSON object: $params")
        null
    }

    private fun answer(funcName: String, code: Int, msg: String, data: Any? = null) {
        val ret = HashMap<String, Any?>()
        ret["ret"] = code
        ret["msg"] = msg
        // data is left out when null, so a bare success answers with just ret and msg.
        if (data != null) {
            ret["data"] = data
        }
        FrameworkHandler.getInstance().callback(funcName, GSON.toJson(ret))
    }

    companion object {
        const val CHANNEL = "push_local"
        private const val STORE = "push_store"
        private const val KEY_TOKEN = "token"
        private const val KEY_ALIAS = "alias"
        private const val KEY_TAGS = "tags"
        private const val KEY_NOTIFICATION = "notification_"
        private val GSON = Gson()
        private val instance = PushImpl()

        fun getInstance(): PushTemp = instance
    }
}
