/*
 * Runs on the alarm PushImpl sets for a local notification. It takes the stored entry for the id
 * in the intent, which also removes it from the store, and posts its title and content under the
 * same id.
 */
package com.torvinor.module.push.impl

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

/** Shows a local notification when its time comes; tapping it opens the game. */
class LocalNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getIntExtra(EXTRA_ID, -1)
        // An entry already taken, cancelled or never stored yields null, so nothing is shown and a
        // repeated broadcast posts only once.
        val entry = (PushImpl.getInstance() as PushImpl).takeNotification(id) ?: return
        val open = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val builder = if (Build.VERSION.SDK_INT >= 26) Notification.Builder(context, PushImpl.CHANNEL)
        else @Suppress("DEPRECATION") Notification.Builder(context)
        // An app icon of 0 means none, so a system icon is used.
        builder.setSmallIcon(context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.ic_dialog_info)
            .setContentTitle(entry.optString("title"))
            .setContentText(entry.optString("content"))
            .setAutoCancel(true)
        if (open != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_IMMUTABLE))
        }
        context.getSystemService(NotificationManager::class.java)!!.notify(id, builder.build())
    }

    companion object {
        const val EXTRA_ID = "push_notification_id"
    }
}
