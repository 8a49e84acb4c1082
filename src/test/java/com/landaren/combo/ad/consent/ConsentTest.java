/*
 * Tests the consent banner that the game opens with check_and_show_consent_banner. The request
 * starts ConsentPrivacyActivity, and a button click finishes it and answers the game's callback
 * with the level and the choice. A kept choice answers later requests without a banner. A banner
 * left unanswered opens again on game reconnection. A "manage preferences" answer is not kept, so
 * a later request shows the banner again.
 */
package com.landaren.combo.ad.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.landaRen.GetMobileInfo.MainActivity;
import com.landaren.combo.ad.consent.privacy.ConsentPrivacyActivity;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.torvinor.TorviNorActivity;
import com.torvinor.host.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    @Before
    public void setUp() {
        TorviNorActivity.MESSAGES.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static Intent nextStarted() {
        // Returns the next activity intent the app started, or null if none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The game asks for consent at level; returns the banner that opened. */
    private static ActivityController<ConsentPrivacyActivity> ask(String level, int index) {
        ComboInternal.INSTANCE.invoke("analytics", "check_and_show_consent_banner",
                "{\"consent_level\":\"" + level + "\"}", index);
        return Robolectric.buildActivity(ConsentPrivacyActivity.class, nextStarted()).setup();
    }

    private static void click(View view, String text) {
        // performClick is true only if a click listener ran, so the assertion checks that the
        // button is wired.
        assertTrue(GameHost.find(view, text).performClick());
    }

    private static String answer(int index, String level, String choice) {
        // The callback message the game expects for a request index, level and choice.
        return "ComboSDK.OnInvokeCallback {\"callback_index\":" + index + ",\"module\":\"analytics\","
                + "\"function\":\"check_and_show_consent_banner\",\"ret\":0,\"msg\":\"success\","
                + "\"data\":{\"consent_level\":\"" + level + "\",\"choice\":\"" + choice + "\"}}";
    }

    @Test
    public void bannerKeepsChoiceAndAnswersGame() {
        ConsentPrivacyActivity banner = ask("gdpr", 1).get();
        click(banner.getWindow().getDecorView(), "Accept Necessary Only");
        assertTrue(banner.isFinishing());
        assertEquals(answer(1, "gdpr", "accept_necessary"), TorviNorActivity.MESSAGES.get(0));

        // The kept "accept_necessary" choice answers request 2 directly, and no banner is started.
        ComboInternal.INSTANCE.invoke("analytics", "check_and_show_consent_banner", "{\"consent_level\":\"gdpr\"}", 2);
        assertNull(nextStarted());
        assertEquals(answer(2, "gdpr", "accept_necessary"), TorviNorActivity.MESSAGES.get(1));
    }

    @Test
    public void unansweredBannerReturnsOnReconnectionAndManageIsNotKept() {
        ActivityController<ConsentPrivacyActivity> banner = ask("ads", 1);
        // Leaving with back and destroying the banner sends no answer.
        banner.get().onBackPressed();
        banner.pause().stop().destroy();
        assertTrue(TorviNorActivity.MESSAGES.isEmpty());

        // Reconnection starts the banner again for the request still pending.
        ComboInternal.INSTANCE.invoke("combo", "game_reconnection", null, -1);
        ConsentPrivacyActivity again = Robolectric.buildActivity(ConsentPrivacyActivity.class, nextStarted()).setup().get();
        // The privacy link opens an ACTION_VIEW intent whose URL ends in /privacy/policy.
        again.getPresenter().onPrivacyLinkClicked();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().endsWith("/privacy/policy"));

        // The answer carries index 1, the request that first opened the banner.
        click(again.getWindow().getDecorView(), "Manage Preferences");
        assertEquals(answer(1, "ads", "manage_preferences"), TorviNorActivity.MESSAGES.get(0));
        // The request is answered, so reconnection starts nothing. A new ask opens the banner
        // again but sends no answer yet, leaving one message.
        ComboInternal.INSTANCE.invoke("combo", "game_reconnection", null, -1);
        assertNull(nextStarted());
        ask("ads", 2);
        assertEquals(1, TorviNorActivity.MESSAGES.size());
    }
}
