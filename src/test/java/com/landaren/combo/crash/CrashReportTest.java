/*
 * Tests the game's crash reporting calls, both the "crash_" names sent through FrameworkHandler
 * and the "crashlytics" module reached through ComboInternal. Results are checked on a
 * FirebaseCrashlytics instance whose fields record the collection flag, user id, custom keys and
 * log lines. setUp clears keys, logs and messages and launches MainActivity first.
 */
package com.landaren.combo.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.landaRen.GetMobileInfo.MainActivity;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.torvinor.TorviNorActivity;
import com.torvinor.framework.base.FrameworkHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    /**
     * One shared instance, so setUp clears its keys and logs before every test.
     */
    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    @Before
    public void setUp() {
        TorviNorActivity.MESSAGES.clear();
        crashlytics.keys.clear();
        crashlytics.logs.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void oldStyleCallsReachCrashlytics() {
        FrameworkHandler game = FrameworkHandler.getInstance();
        game.invoke("crash_set_enable", "1");
        game.invoke("crash_set_user_id", "42");
        game.invoke("crash_set_custom_key", "{\"key\":\"level\",\"value\":12}");
        game.invoke("crash_set_custom_key", "{\"key\":\"rate\",\"value\":0.5}");
        // An entry without a key is ignored. The keys keep each value's type: the int 12 and the
        // double 0.5.
        game.invoke("crash_set_custom_key", "{\"value\":1}");
        game.invoke("crash_append_log", "boss fight");

        assertEquals(Boolean.TRUE, crashlytics.collectionEnabled);
        assertEquals("42", crashlytics.userId);
        assertEquals(Map.of("level", 12, "rate", 0.5), crashlytics.keys);
        assertEquals(List.of("boss fight"), crashlytics.logs);
        // An object as a key value is rejected with IllegalArgumentException from invoke.
        assertThrows(IllegalArgumentException.class,
                () -> game.invoke("crash_set_custom_key", "{\"key\":\"k\",\"value\":{\"a\":1}}"));
        // The parameter becomes the message of the thrown RuntimeException.
        RuntimeException crash = assertThrows(RuntimeException.class, () -> game.invoke("crash_crash_in_java", "boom"));
        assertEquals("boom", crash.getMessage());
    }

    @Test
    public void newStyleCallsReachCrashlytics() {
        ComboInternal combo = ComboInternal.INSTANCE;
        combo.invoke("crashlytics", "set_enable", "1", -1);
        assertEquals(Boolean.TRUE, crashlytics.collectionEnabled);
        // A JSON object, even with enable 1, turns collection off; only the plain "1" turned it
        // on.
        combo.invoke("crashlytics", "set_enable", "{\"enable\":1}", -1);
        assertEquals(Boolean.FALSE, crashlytics.collectionEnabled);

        combo.invoke("crashlytics", "set_custom_key", "{\"key\":\"boss\",\"value\":true}", -1);
        combo.invoke("crashlytics", "set_custom_key", "{\"value\":1}", -1);
        assertEquals(Map.of("boss", true), crashlytics.keys);

        combo.invoke("crashlytics", "append_log", "entered", -1);
        assertEquals(List.of("entered"), crashlytics.logs);
        // Calls with index -1 send no answer. config with index 3 answers with ret -10.
        assertTrue(TorviNorActivity.MESSAGES.isEmpty());
        combo.invoke("crashlytics", "config", "{}", 3);
        String answer = TorviNorActivity.MESSAGES.get(0);
        assertTrue(answer, answer.contains("\"callback_index\":3") && answer.contains("\"ret\":-10"));
    }
}
