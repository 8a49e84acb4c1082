/*
 * Drives the ugc agreement flow end to end. Each test enters a user, sets a token, invokes
 * show_bbs_agreement against a LocalServer, and then clicks the Robolectric dialogs' buttons by
 * their text. awaitAnswer reads answers from TorviNorActivity.MESSAGES one at a time: it parses
 * the ret code and removes the message, so each check sees only the next answer. Going by the test
 * names, 0 means the user agreed now, 1 means an earlier agreement was reused, -1 means refusal or
 * an outside close, and -2 means an empty token. Answers can arrive after the call returns, so
 * await polls while idling the main looper.
 */
package com.landaren.combo.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.landaRen.GetMobileInfo.MainActivity;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.torvinor.TorviNorActivity;
import com.torvinor.framework.module.launch.LaunchCloseEventManager;
import com.torvinor.host.GameHost;
import com.torvinor.server.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UgcModuleTest {
    private LocalServer server;
    /**
     * Callback index for ugc calls, incremented per call so that every call gets a distinct
     * non-negative index and is answered.
     */
    private int index;

    @Before
    public void setUp() throws Exception {
        TorviNorActivity.MESSAGES.clear();
        server = LocalServer.start();
        // Sets up the host activity before any dialog is asked to show.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void acceptAnswersAgreedNowThenAgreedBeforeFromTheCache() throws Exception {
        Dialog agreement = showAgreement("accepts");
        click(agreement, "Accept");
        assertEquals(0, awaitAnswer());
        // Taken after the first answer, this request count must stay the same across the second
        // show, which is answered 1 with no new server request.
        int requests = server.requests.size();
        show();
        assertEquals(1, awaitAnswer());
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void rejectThenExitAnswersRefusal() throws Exception {
        Dialog agreement = showAgreement("exits");
        click(agreement, "Refuse");
        // Refusing opens a second confirmation dialog, which is now the latest one shown.
        Dialog reconfirm = ShadowDialog.getLatestDialog();
        click(reconfirm, "Exit");
        assertEquals(-1, awaitAnswer());
        assertFalse(agreement.isShowing() || reconfirm.isShowing());
    }

    @Test
    public void rejectThenReReadReturnsToTheAgreement() throws Exception {
        Dialog agreement = showAgreement("re-reads");
        click(agreement, "Refuse");
        click(ShadowDialog.getLatestDialog(), "Read again");
        idle();
        assertTrue(agreement.isShowing());
        // Read again returns to the still-open agreement without sending the game any answer.
        assertTrue(TorviNorActivity.MESSAGES.isEmpty());
        click(agreement, "Accept");
        assertEquals(0, awaitAnswer());
    }

    @Test
    public void emptyTokenAnswersTokenInvalid() throws Exception {
        enter("no-token");
        invoke("set_token", "");
        show();
        assertEquals(-2, awaitAnswer());
    }

    @Test
    public void outsideCloseOfBothDialogsAnswersOnce() throws Exception {
        click(showAgreement("closed"), "Refuse");
        // An outside close while the confirmation is up must answer -1 once; the idle, the empty
        // list and the closed latest dialog after it show that no second answer comes.
        LaunchCloseEventManager.INSTANCE.notifyCloseEvent();
        assertEquals(-1, awaitAnswer());
        idle();
        assertTrue(TorviNorActivity.MESSAGES.isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void statusAnswerIsKeptForTheUserWhoAsked() throws Exception {
        click(showAgreement("agreed"), "Accept");
        awaitAnswer();
        enter("asker");
        invoke("set_token", "token-asker");
        show();
        enter("agreed");
        invoke("set_token", "token-agreed");
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        // The asker's dialog is closed after the user has switched to the agreed one; the show
        // after it must still answer 1, so the asker's answer did not overwrite what was kept for
        // the agreed user.
        LaunchCloseEventManager.INSTANCE.notifyCloseEvent();
        awaitAnswer();
        show();
        assertEquals(1, awaitAnswer());
    }

    /** A new user who has not agreed asks; the agreement opens. */
    private Dialog showAgreement(String user) throws Exception {
        enter(user);
        invoke("set_token", "token-" + user);
        // The dialog shown before is kept so the wait below can tell a newly opened dialog from an
        // old one still showing.
        Dialog before = ShadowDialog.getLatestDialog();
        show();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void enter(String user) {
        ComboInternal.INSTANCE.invoke("combo", "game_enter", "{\"user_id\":\"" + user + "\",\"region\":\"os_euro\"}", -1);
    }

    private void show() {
        invoke("show_bbs_agreement", "{\"scheme_domain\":\"" + server.baseUrl() + "\"}");
    }

    private void invoke(String function, String params) {
        ComboInternal.INSTANCE.invoke("ugc", function, params, index++);
    }

    /** The code of the one answer that comes (the list is emptied for the next). */
    private int awaitAnswer() throws Exception {
        await(() -> !TorviNorActivity.MESSAGES.isEmpty());
        String message = TorviNorActivity.MESSAGES.remove(0);
        // Takes the ret value out of the answer's JSON with a regex; a message without ret stays
        // whole and makes parseInt throw.
        return Integer.parseInt(message.replaceAll(".*\"ret\":(-?\\d+).*", "$1"));
    }

    private static void await(BooleanSupplier condition) throws Exception {
        // Polls up to 150 times, 20 ms apart (about 3 s), idling the main looper each round so
        // posted work runs; the final assertion fails the test if the condition never held.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Dialog dialog, String text) {
        // Finds the view with the given text in the dialog's window and clicks it, then idles so
        // the click's posted effects are done before the caller checks.
        GameHost.find(dialog.getWindow().getDecorView(), text).performClick();
        idle();
    }
}
