/*
 * Robolectric tests drive the phone-number login screen inside SdkActivity against a local server.
 * They find widgets by their visible text or hint, type into them and click them, then check
 * toasts, whether the screen is finishing, and the messages the game side collects in
 * TorviNorActivity.MESSAGES. Each test starts with a pending game login call from setUp, which the
 * screen answers on success. Server replies arrive asynchronously, so the helpers poll while
 * idling the main looper.
 */
package com.dalvivex.sdk.platform.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvivex.sdk.platform.SdkActivity;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.torvinor.TorviNorActivity;
import com.torvinor.server.LocalServer;
import com.torvinor.server.PhoneEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginActivityTest {
    /**
     * Set by open(); a second open() replaces it with a fresh activity.
     */
    private SdkActivity screen;

    @Before
    public void setUp() throws Exception {
        // MESSAGES is static and outlives a test, so it is cleared to make index 0 this test's own
        // answer.
        TorviNorActivity.MESSAGES.clear();
        LocalServer.start();
        // Drops any account stored by an earlier test, so a login here starts from no current
        // account.
        SdkConfig.getInstance().clearCurrentAccountEntity();
        // the game's login call waits for its answer
        ComboInternal.INSTANCE.invoke("account", "login", "", 0);
    }

    private void open() {
        // SdkActivity hosts whichever model class is named in the MODEL extra, here the phone
        // login model.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SdkActivity.class)
                .putExtra(SdkActivity.MODEL, PhoneLoginActivity.class.getName());
        // setup() takes the activity through create, start and resume, so its views exist before
        // the helpers search them.
        screen = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
    }

    private EditText field(String hint) {
        // The cast assumes the view found by hint is an EditText; if nothing matches, find returns
        // null and the call fails.
        return (EditText) find(screen.getWindow().getDecorView(), hint);
    }

    private void click(String text) {
        find(screen.getWindow().getDecorView(), text).performClick();
    }

    /**
     * Searches depth-first and returns the first TextView whose text or hint equals the given
     * string. Buttons are TextViews too, so click() can reach them by label.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
                || text.contentEquals(String.valueOf(((TextView) view).getHint())))) {
            return view;
        }
        // The instanceof check sits in the loop condition, so a leaf view ends the loop before any
        // child is read.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Gives up after 250 rounds of 20 ms, about 5 seconds. Each round idles the main looper so
     * posted callbacks such as toasts and answers can run. The final assert fails the test if the
     * condition is still false.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Only the latest toast counts, so a later toast hides an earlier match.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void sendCode(String phone) throws InterruptedException {
        field("Phone number").setText(phone);
        click("Send code");
        // Waiting for this toast makes sure the server holds a code before the test reads it.
        awaitToast("Verification code sent");
    }

    @Test
    public void codeAndNumberLogInAnswerTheGameAndTheNumberIsReadBackNextTime() throws Exception {
        open();
        sendCode("13800138001");
        // The server keeps the code under the number with the +86 prefix, not the number as typed.
        field("Verification code").setText(PhoneEndpoints.code("+8613800138001"));
        click("Enter game");
        // This is the answer to the login call issued in setUp.
        await(() -> !TorviNorActivity.MESSAGES.isEmpty());
        String answer = TorviNorActivity.MESSAGES.get(0);
        // The answer must report ret 0, a non-guest account and an open_id starting with "1".
        assertTrue(answer, answer.contains("\"ret\":0") && answer.contains("\"guest\":false") && answer.contains("\"open_id\":\"1"));
        assertTrue(screen.isFinishing());

        // With the current account cleared, reopening the screen shows that the number from the
        // successful login was stored and is filled in.
        SdkConfig.getInstance().clearCurrentAccountEntity();
        open();
        assertEquals("13800138001", field("Phone number").getText().toString());
        // This second login call gets the same answer as the first without any input on the
        // screen.
        ComboInternal.INSTANCE.invoke("account", "login", "", 0);
        await(() -> TorviNorActivity.MESSAGES.size() > 1);
        assertEquals(answer, TorviNorActivity.MESSAGES.get(1));
    }

    @Test
    public void anEmptyNumberAndAWrongCodeShowTheirMessages() throws Exception {
        open();
        // The empty-number check gives its toast right away, with no server round trip, so no
        // await is needed.
        click("Enter game");
        assertEquals("Please enter your phone number", ShadowToast.getTextOfLatestToast());
        sendCode("13800138002");
        String code = PhoneEndpoints.code("+8613800138002");
        // Picks whichever of two fixed codes differs from the real one, so the code sent is wrong
        // in every case.
        field("Verification code").setText(code.equals("000000") ? "111111" : "000000");
        click("Enter game");
        awaitToast("Invalid verification code");
        // A rejected code leaves the game's pending login unanswered.
        assertTrue(TorviNorActivity.MESSAGES.isEmpty());
    }

    @Test
    public void aRefusedCodeRequestShowsTheServersMessageAndForgetsTheEarlierCode() throws Exception {
        open();
        sendCode("13800138003");
        // a second request within the minute: the server refuses it
        ((PhoneLoginActivity) SdkActivity.currentModel()).onCaptcha("13800138003");
        awaitToast("A code was sent less than a minute ago, please wait");
        field("Verification code").setText(PhoneEndpoints.code("+8613800138003"));
        click("Enter game");
        // After the refusal the earlier code is dropped, so even the correct code is turned away
        // locally, with no wait.
        assertEquals("Please get a verification code first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGuestButtonLogsInAsGuest() throws Exception {
        open();
        click("Guest");
        // The Guest button opens a confirmation dialog; its positive button confirms the guest
        // login.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work that delivers the guest answer to MESSAGES.
        shadowOf(Looper.getMainLooper()).idle();
        String answer = TorviNorActivity.MESSAGES.get(0);
        assertTrue(answer, answer.contains("\"ret\":0") && answer.contains("\"guest\":true"));
    }
}
