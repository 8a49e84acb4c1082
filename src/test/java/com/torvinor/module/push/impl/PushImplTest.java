/*
 * Drives the push module through FrameworkHandler, using invoke for the game's push_ functions and
 * moduleCall for calls from the platform module. Each answer is the result object of the last
 * message. Tags and alias are checked on PushService by the token that push_game_init answers.
 * Local notifications are checked through the AlarmManager and NotificationManager shadows.
 */
package com.torvinor.module.push.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.torvinor.TorviNorActivity;
import com.pushservice.PushService;
import com.torvinor.framework.base.FrameworkHandler;
import com.torvinor.module.push.PushResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PushImplTest {
    /**
     * A singleton shared by all tests, which is why setUp empties MESSAGES.
     */
    private final FrameworkHandler game = FrameworkHandler.getInstance();

    @Before
    public void setUp() {
        TorviNorActivity.MESSAGES.clear();
    }

    /** The answer to the game's last call: {"ret", "msg", "data"}. */
    private static JsonObject answer() {
        // Reads only the last message, so it must be called right after the call whose answer is
        // wanted. On an empty list, get(-1) throws. The text up to the first space is dropped
        // before parsing.
        String last = TorviNorActivity.MESSAGES.get(TorviNorActivity.MESSAGES.size() - 1);
        return JsonParser.parseString(last.substring(last.indexOf(' ') + 1)).getAsJsonObject().getAsJsonObject("result");
    }

    private static String token() {
        return answer().getAsJsonObject("data").get("token").getAsString();
    }

    @Test
    public void tagsKeptOnDeviceReachPushServiceOnceRegistered() {
        // Tags added before push_game_init are kept on the device and reach PushService once
        // registration yields a token.
        game.invoke("push_add_tags", "{\"tags\":[\"news\",\"events\"]}");
        game.invoke("push_game_init", null);
        // The token comes from push_game_init's answer, which is still the last message at this
        // point.
        String token = token();
        assertEquals(Set.of("news", "events"), PushService.tags(token));

        game.invoke("push_delete_tags", "{\"tags\":[\"news\"]}");
        assertEquals(Set.of("events"), PushService.tags(token));
        // The tag deleted just before reports bound false.
        game.invoke("push_check_tag_bind_state", "{\"tag\":\"news\"}");
        assertEquals(false, answer().getAsJsonObject("data").get("bound").getAsBoolean());
        game.invoke("push_clean_tags", null);
        game.invoke("push_get_all_tags", null);
        assertEquals(0, answer().getAsJsonObject("data").getAsJsonArray("tags").size());
        // Params that are not JSON answer PushResult.FAILED.
        game.invoke("push_set_tags", "not json");
        assertEquals(PushResult.FAILED, answer().get("ret").getAsInt());
    }

    @Test
    public void aliasFromGameOrFromUserOnEnterGame() {
        game.invoke("push_game_init", null);
        String token = token();
        game.invoke("push_set_alias", "{\"alias\":\"p1\"}");
        assertEquals("p1", PushService.alias(token));
        game.invoke("push_delete_alias", null);
        assertNull(PushService.alias(token));

        // game_enter supplies user_id 10001. With alias type 0, enter_game sets no alias. With
        // type 1, it uses the user_id.
        ComboInternal.INSTANCE.invoke("combo", "game_enter", "{\"user_id\":\"10001\",\"region\":\"eu\"}", -1);
        game.moduleCall("platform", "push", "set_alias_type", "0");
        game.moduleCall("platform", "push", "enter_game", null);
        assertNull(PushService.alias(token));
        game.moduleCall("platform", "push", "set_alias_type", "1");
        game.moduleCall("platform", "push", "enter_game", null);
        assertEquals("10001", PushService.alias(token));
    }

    @Test
    public void localNotificationIsScheduledShownAndCancelled() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // A 60 s delay must schedule an alarm more than 59 s ahead; the 1 s slack covers time
        // passed during the call.
        game.invoke("push_add_local_notification", "{\"id\":7,\"title\":\"Energy\",\"content\":\"Full\",\"delay\":60}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 59_000);

        // Runs the receiver directly with the intent saved in the alarm's PendingIntent, standing
        // in for the alarm firing.
        new LocalNotificationReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // The notification is posted under the id given in the call (7) and carries its title.
        assertEquals("Energy", shadowOf(notifications).getNotification(7).extras.getString("android.title"));
        // shown, so no longer pending
        game.invoke("push_remove_local_notification", "{\"id\":7}");
        assertEquals(PushResult.FAILED, answer().get("ret").getAsInt());

        // Clearing drops both the pending alarm for id 8 and the notification already shown.
        game.invoke("push_add_local_notification", "{\"id\":8,\"delay\":60}");
        game.invoke("push_clear_local_notification", null);
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(0, shadowOf(notifications).size());
        // A notification without an id is refused with FAILED.
        game.invoke("push_add_local_notification", "{\"title\":\"no id\"}");
        assertEquals(PushResult.FAILED, answer().get("ret").getAsInt());
    }
}
