/*
 * Tests the notice module through ComboInternal calls to module notice, against a LocalServer with
 * NoticeEndpoints registered, and supplies the static helpers that NoticeDialogTest imports. Each
 * call idles the main looper right after invoking, so work the call posts there is done when it
 * returns. Later network answers are waited for by await, which polls MESSAGES, and awaitScript,
 * which polls the page's last evaluated script. reset empties NoticeHandler's dialog cache and its
 * loginCacheDialog field, because the instance from getInstance is shared across tests.
 */
package com.torvinor.module.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.landaRen.GetMobileInfo.MainActivity;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.torvinor.TorviNorActivity;
import com.torvinor.module.notice.js.ConsumeRedPointBridge;
import com.torvinor.module.platform.data.SDKData;
import com.torvinor.server.LocalServer;
import com.torvinor.server.NoticeEndpoints;
import com.torvinor.support.basewebview.h5log.WebviewType;
import com.torvinor.support.basewebview.js.JsBridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NoticeModuleTest {
    private LocalServer server;
    private MainActivity activity;
    /**
     * Next callback index for the two-argument call; it starts at 0 for each test instance, so
     * these calls always carry a non-negative index.
     */
    private int index;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        new NoticeEndpoints().register(server); // an earlier test may have answered these paths its own way
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        reset();
        TorviNorActivity.MESSAGES.clear(); // after an earlier test's late answers
        // Role and server id live in the shared SDKData, so they are emptied here. Tests that need
        // a player call enterGame themselves, and openWithoutServer relies on no region being set.
        SDKData.getInstance().getGameData().setRoleId("");
        SDKData.getInstance().getGameData().setServerId("");
        // Every test starts with a game config and a notice base url, which single tests then
        // replace or empty.
        call("set_game_config", "{\"game\":\"game\",\"game_biz\":\"game_global\"}");
        call("init_url", "{\"url\":\"" + server.baseUrl() + "notice/index.html?auth_appid=announcement\"}");
    }

    /** The notices of an earlier test are gone with its activity. */
    static void reset() {
        NoticeHandler.Companion.getInstance().getDialogCache().clear();
        // The field is set by its name through ReflectionHelpers, so renaming it breaks this line
        // only at run time, not at compile time.
        ReflectionHelpers.setField(NoticeHandler.Companion.getInstance(), "loginCacheDialog", null);
    }

    /**
     * Static so that NoticeDialogTest can pass its own index; the idle runs whatever the call
     * posted to the main looper.
     */
    static void call(String function, String params, int index) {
        ComboInternal.INSTANCE.invoke("notice", function, params, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void call(String function, String params) {
        call(function, params, index++);
    }

    static void enterGame() {
        ComboInternal.INSTANCE.invoke("combo", "game_enter", "{\"user_id\":\"1001\",\"region\":\"os_euro\"}", -1);
    }

    /** The first message to the game that holds part, waiting for network answers. */
    static String await(String part) throws InterruptedException {
        // Up to 200 rounds 20 ms apart (about 4 s), idling the main looper so posted answers land
        // in MESSAGES. The first message containing part is returned, and the error lists every
        // message that was there.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String message : TorviNorActivity.MESSAGES) {
                if (message.contains(part)) {
                    return message;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no message with " + part + " in " + TorviNorActivity.MESSAGES);
    }

    /**
     * Counts without waiting, so it sees only what has already arrived; tests use it after an idle
     * or an await to show that something came once or not at all.
     */
    static long count(String part) {
        return TorviNorActivity.MESSAGES.stream().filter(m -> m.contains(part)).count();
    }

    static NoticeDialog shown() {
        // Casts the latest shown dialog, so this throws ClassCastException if the latest dialog is
        // of another type.
        return (NoticeDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void openLoadsTheBuiltUrlAndTheGameCloseAnswersOnce() throws Exception {
        enterGame();
        // The config is replaced after setUp, so the url must carry the game2 values; the trailing
        // ampersand in game=game2& makes the value end there.
        call("set_game_config", "{\"game\":\"game2\",\"game_biz\":\"game2_global\"}");
        call("show_announcement", "{}", 7);
        NoticeDialog dialog = shown();
        assertTrue(dialog.isShowing());
        String url = shadowOf(dialog.webView.getWebView()).getLastLoadedUrl();
        for (String query : new String[]{"game=game2&", "game_biz=game2_global", "login_need=2", "uid=1001", "auth_appid=announcement"}) {
            assertTrue(url, url.contains(query));
        }

        // The game's close must answer both the pending show_announcement (index 7, game close
        // notice) and its own call (index 8).
        call("close_announcement", "", 8);
        assertFalse(dialog.isShowing());
        await("\"callback_index\":7,\"module\":\"notice\",\"function\":\"show_announcement\",\"ret\":0,\"msg\":\"game close notice\"");
        await("\"callback_index\":8,\"module\":\"notice\",\"function\":\"close_announcement\",\"ret\":0");
        await("{\"name\":\"uniwebview\",\"data\":\"uniwebview://close\"}");
        // the red-point text is asked again once the notices close
        await("\"name\":\"notice_red_point_text\",\"data\":\"{\\\"code\\\":0,\\\"text\\\":\\\"2 new\\\"}\"");
    }

    @Test
    public void openWithoutServerFailsAndIsAnsweredOnlyOnce() throws Exception {
        call("show_announcement", "{}", 7);
        // Without enterGame there is no region, so the open fails at once; the close after it must
        // not add a second answer for index 7.
        await("\"callback_index\":7,\"module\":\"notice\",\"function\":\"show_announcement\",\"ret\":-1,\"msg\":\"region is not set\"");
        call("close_announcement", "", 8);
        assertEquals(1, count("\"callback_index\":7"));

        // With a region set but an empty base url, the open fails with url is empty instead.
        call("init_url", "{\"url\":\"\"}", 9);
        enterGame();
        call("show_announcement", "{}", 10);
        await("\"callback_index\":10,\"module\":\"notice\",\"function\":\"show_announcement\",\"ret\":-1,\"msg\":\"url is empty\"");
    }

    @Test
    public void popNoticeIsCheckedLoadedAheadAndShownOnce() throws Exception {
        enterGame();
        // Before has_pop_notice has run, show_pop_notice answers -1.
        call("show_pop_notice", "", 6);
        await("\"callback_index\":6,\"module\":\"notice\",\"function\":\"show_pop_notice\",\"ret\":-1");

        // has_pop_notice answers through named messages, not through its callback index: the pop
        // flag, each red point exactly once, and the red-point text.
        call("has_pop_notice", "");
        await("{\"name\":\"show_pop_notice\",\"data\":\"true\"}");
        assertTrue(count("{\"name\":\"notice_red_point\",\"data\":\"true\"}") == 1
                && count("{\"name\":\"notice_important_red_point\",\"data\":\"true\"}") == 1);
        await("\"name\":\"notice_red_point_text\",\"data\":\"{\\\"code\\\":0,\\\"text\\\":\\\"2 new\\\"}\"");

        // After the check, the pop notice shows and answers 0; a second show answers -1, so it is
        // shown only once.
        call("show_pop_notice", "", 7);
        await("\"callback_index\":7,\"module\":\"notice\",\"function\":\"show_pop_notice\",\"ret\":0");
        NoticeDialog dialog = shown();
        assertTrue(dialog.isShowing());
        // the player's watermark lies over the notice
        ArrayList<View> marks = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects the views whose text contains the string; exactly one
        // watermark carrying the user id is expected.
        dialog.getWindow().getDecorView().findViewsWithText(marks, "UID 1001", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, marks.size());
        call("show_pop_notice", "", 8);
        await("\"callback_index\":8,\"module\":\"notice\",\"function\":\"show_pop_notice\",\"ret\":-1");
    }

    @Test
    public void popNoticeAskedOffTheMainThreadYieldsToAnOpenThatShowsItFirst() throws Exception {
        enterGame();
        call("has_pop_notice", "");
        await("{\"name\":\"show_pop_notice\",\"data\":\"true\"}");
        // Called from a plain thread and joined before the next step, so whatever show it posts to
        // the main looper is still waiting when the announcement is invoked.
        Thread game = new Thread(() -> NoticeHandler.Companion.getInstance().showPopNotice());
        game.start();
        game.join();
        ComboInternal.INSTANCE.invoke("notice", "show_announcement", "{}", 7); // before the posted show runs
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown().isShowing());
    }

    @Test
    public void loggedOutRedPointFollowsTheServerListAndWhatThePageRead() throws Exception {
        // While logged out, setting the server id must lead to a logged-out red point that is on.
        call("set_server_id", "{\"server_id\":\"os_euro\"}");
        await("{\"name\":\"notice_logout_red_point\",\"data\":\"true\"}");

        // A JsBridge over a new WebView of the notice type is handed to ConsumeRedPointBridge to
        // record what the page read.
        JsBridge bridge = new JsBridge(new WebView(activity), WebviewType.WEBVIEW_TYPE_NOTICE, 1);
        TorviNorActivity.MESSAGES.clear();
        // After the read of ann_id 1 the red point stays on; only after ann_id 2 is also read does
        // it turn off.
        new ConsumeRedPointBridge().handle(bridge, new JSONObject("{\"ann_id\":1,\"remind_ver\":2}"), null);
        await("{\"name\":\"notice_logout_red_point\",\"data\":\"true\"}");
        TorviNorActivity.MESSAGES.clear();
        new ConsumeRedPointBridge().handle(bridge, new JSONObject("{\"ann_id\":2,\"remind_ver\":1}"), null);
        await("{\"name\":\"notice_logout_red_point\",\"data\":\"false\"}");

        // the server's versions are not newer than those read: the red point stays off
        TorviNorActivity.MESSAGES.clear();
        call("set_server_id", "{\"server_id\":\"os_euro\"}");
        await("{\"name\":\"notice_logout_red_point\",\"data\":\"false\"}");
    }

    @Test
    public void specificParamsOpenANewPageWhoseMessagesReachTheGame() throws Exception {
        enterGame();
        call("has_pop_notice", "");
        await("{\"name\":\"show_pop_notice\",\"data\":\"true\"}");
        // has_pop_notice leaves a preloaded dialog in the cache; the page opened with specific
        // params must be a different dialog.
        NoticeDialog preload = NoticeHandler.Companion.getInstance().getDialogCache().keySet().iterator().next();

        call("show_announcement_with_params", "{\"scene\":\"lobby\"}");
        NoticeDialog dialog = shown();
        assertNotSame(preload, dialog);
        assertTrue(dialog.isShowing());
        WebView page = dialog.webView.getWebView();
        // The page's uniwebview close url must be taken over by the client, close the dialog, and
        // reach the game once as announcement_event, followed by before_hide_notice.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "uniwebview://close"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, count("{\"name\":\"announcement_event\",\"data\":\"uniwebview://close\"}"));
        await("{\"name\":\"before_hide_notice\",\"data\":\"\"}");
    }

    @Test
    public void authKeyIsAskedOnceAndKeptUntilTheNextCheck() throws Exception {
        enterGame();
        call("set_server_id", "{\"server_id\":\"os_euro\"}");
        call("show_announcement", "{}");
        NoticeDialog dialog = shown();
        // Baseline for the key requests: the first ask adds one request, and the repeat adds none
        // and must return the same script with only the callback name changed.
        long asked = server.requests.stream().filter("POST notice/getAuthKey"::equals).count();
        String ask = "{\"method\":\"announceRequest\",\"params\":{\"auth_appid\":\"announcement\"},\"callback\":\"onKey\"}";
        dialog.getNoticeJsBridge().invoke(ask);
        String key = awaitScript(dialog, "onKey({\"retcode\":0");
        dialog.getNoticeJsBridge().invoke(ask.replace("onKey", "again"));
        assertEquals(key.replace("onKey", "again"), awaitScript(dialog, "again("));
        assertEquals(asked + 1, server.requests.stream().filter("POST notice/getAuthKey"::equals).count());

        // A new pop-notice check is expected to drop the kept key, so the third ask makes exactly
        // one more request.
        call("has_pop_notice", "");
        await("{\"name\":\"show_pop_notice\",\"data\":\"true\"}");
        dialog.getNoticeJsBridge().invoke(ask.replace("onKey", "third"));
        awaitScript(dialog, "third({\"retcode\":0");
        assertEquals(asked + 2, server.requests.stream().filter("POST notice/getAuthKey"::equals).count());
    }

    @Test
    public void authKeyOfNoPlayerFailsWithAToast() throws Exception {
        // No enterGame here, so there is no player: the key ask must answer retcode -100 and show
        // the toast.
        call("set_server_id", "{\"server_id\":\"os_euro\"}");
        call("show_announcement", "{}");
        NoticeDialog dialog = shown();
        dialog.getNoticeJsBridge().invoke("{\"method\":\"announceRequest\",\"params\":{\"auth_appid\":\"announcement\"},\"callback\":\"onKey\"}");
        awaitScript(dialog, "onKey({\"retcode\":-100");
        assertEquals("The notices could not be loaded, please try again later", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls the page's last evaluated JavaScript, matching by prefix, the way await polls
     * MESSAGES; only the latest script is seen, so one replaced within a single round is missed.
     */
    static String awaitScript(NoticeDialog dialog, String start) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String script = shadowOf(dialog.webView.getWebView()).getLastEvaluatedJavascript();
            if (script != null && script.startsWith(start)) {
                return script;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the page got no " + start);
    }
}
