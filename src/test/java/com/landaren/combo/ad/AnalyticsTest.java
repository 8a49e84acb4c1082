/*
 * Tests the game's analytics calls, both the "ad_" names sent through FrameworkHandler and the
 * "analytics" module reached through ComboInternal. Results are checked on a FirebaseAnalytics
 * instance whose public fields record the collection flag, events, user properties, user id and
 * default parameters. Collection follows login state and a blacklist config. setUp logs out,
 * launches MainActivity and clears recorded events; tearDown resets the blacklist.
 */
package com.landaren.combo.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.dalvivex.sdk.platform.module.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.landaRen.GetMobileInfo.MainActivity;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.torvinor.TorviNorActivity;
import com.torvinor.framework.base.FrameworkHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final ComboInternal combo = ComboInternal.INSTANCE;
    private FirebaseAnalytics analytics;

    @Before
    public void setUp() {
        TorviNorActivity.MESSAGES.clear();
        // Each test starts logged out; the second test relies on collection being off before
        // login.
        AnalyticsReporter.INSTANCE.onLogout();
        Robolectric.buildActivity(MainActivity.class).setup();
        analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // The analytics instance is shared, so events left by an earlier test are cleared.
        analytics.events.clear();
    }

    @After
    public void tearDown() {
        // init(false, 0) undoes the blacklist that refreshBlacklistConfig(true, 2) turns on below.
        AnalyticsBlacklistHelper.INSTANCE.init(false, 0);
    }

    @Test
    public void oldStyleCallsReachAnalytics() {
        FrameworkHandler game = FrameworkHandler.getInstance();
        // Here "1" turns collection on, but "true" at the end turns it off, so only "1" reads as
        // enabled.
        game.invoke("ad_set_analytics_collection_enabled", "1");
        game.invoke("ad_track_event", "{\"event\":\"level_up\",\"ext\":{\"level\":12}}");
        // An event with no name is dropped, which is why only level_up is recorded.
        game.invoke("ad_track_event", "{\"ext\":{\"level\":13}}");
        game.invoke("ad_set_user_property", "{\"name\":\"class\",\"property\":\"mage\"}");
        game.invoke("ad_set_user_id", "42");
        game.invoke("ad_set_default_event_parameters", "{\"vip\":2}");
        // Checked before the empty string below clears the defaults to null.
        assertEquals(2, analytics.defaultEventParameters.get("vip"));
        game.invoke("ad_set_default_event_parameters", "");

        assertTrue(analytics.collectionEnabled);
        assertEquals(List.of("level_up Bundle[{level=12}]"), analytics.events);
        assertEquals("mage", analytics.userProperties.get("class"));
        assertEquals("42", analytics.userId);
        assertNull(analytics.defaultEventParameters);
        game.invoke("ad_set_analytics_collection_enabled", "true");
        assertFalse(analytics.collectionEnabled);
    }

    @Test
    public void collectionFollowsLoginAndBlacklist() throws Exception {
        // Before login, enabling and tracking have no effect: the flag stays off and no event is
        // recorded.
        combo.invoke("analytics", "set_analytics_collection_enabled", "1", -1);
        combo.invoke("analytics", "track_event", "{\"event\":\"quest\",\"ext\":{\"q\":7}}", -1);
        assertFalse(analytics.collectionEnabled);
        assertTrue(analytics.events.isEmpty());

        // Login turns collection on, and logout through the account module turns it off again.
        LoginManager.getInstance().loginResult("42", "t", true, "US");
        assertTrue(analytics.collectionEnabled);
        combo.invoke("analytics", "track_event", "{\"event\":\"quest\",\"ext\":{\"q\":7}}", -1);
        assertEquals(List.of("quest Bundle[{q=7}]"), analytics.events);
        combo.invoke("account", "logout", "", -1);
        assertFalse(analytics.collectionEnabled);
        AnalyticsReporter.INSTANCE.onLogin("42");
        // When logged in, "0" still turns collection off.
        combo.invoke("analytics", "set_analytics_collection_enabled", "0", -1);
        assertFalse(analytics.collectionEnabled);

        // With the blacklist on, login after enabling leaves collection off. Even with the flag
        // forced on, the event is dropped, and no app instance id is given.
        AnalyticsReporter.INSTANCE.refreshBlacklistConfig(true, 2);
        combo.invoke("analytics", "set_analytics_collection_enabled", "1", -1);
        AnalyticsReporter.INSTANCE.onLogin("42");
        assertFalse(analytics.collectionEnabled);
        analytics.collectionEnabled = true;
        combo.invoke("analytics", "track_event", "{\"event\":\"dropped\"}", -1);
        assertEquals(1, analytics.events.size());
        assertNull(AnalyticsReporter.INSTANCE.getFirebaseAppInstanceId(1));
    }

    @Test
    public void defaultParametersCarryInstallTime() {
        Context app = RuntimeEnvironment.getApplication();
        // An install time of 1_700_000_000_000 ms is added to the defaults in seconds:
        // 1_700_000_000 (divided by 1000).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                1_700_000_000_000L;
        combo.invoke("analytics", "set_default_event_parameters", "{\"vip\":2}", -1);
        Bundle defaults = analytics.defaultEventParameters;
        assertEquals(2, defaults.get("vip"));
        assertEquals(1_700_000_000L, defaults.get(AnalyticsReporter.INSTALL_TIME));

        // A game-supplied install_time of 5 wins over the package's install time.
        combo.invoke("analytics", "set_default_event_parameters", "{\"install_time\":5}", -1);
        assertEquals(5, analytics.defaultEventParameters.get(AnalyticsReporter.INSTALL_TIME));
        // Empty params leave only the install time, so the bundle size is 1.
        combo.invoke("analytics", "set_default_event_parameters", "", -1);
        assertEquals(1, analytics.defaultEventParameters.size());
    }

    @Test
    public void appInstanceIdAnsweredFromAnotherThread() throws Exception {
        // The answer comes from another thread. So the test only sleeps, up to 100 rounds of 20
        // ms, without idling the looper, and the answer's data must equal the instance id.
        combo.invoke("analytics", "get_firebase_app_instance_id", "{\"timeout\":2}", 4);
        for (int i = 0; i < 100 && TorviNorActivity.MESSAGES.isEmpty(); i++) {
            Thread.sleep(20);
        }
        String id = analytics.getAppInstanceId().getResult();
        assertEquals("ComboSDK.OnInvokeCallback {\"callback_index\":4,\"module\":\"analytics\","
                + "\"function\":\"get_firebase_app_instance_id\",\"ret\":0,\"msg\":\"success\",\"data\":\"" + id + "\"}",
                TorviNorActivity.MESSAGES.get(0));
    }
}
