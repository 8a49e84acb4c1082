/*
 * Tests the notice page inside NoticeDialog, reusing the static helpers of NoticeModuleTest. setUp
 * enters the game, opens the announcement with callback index 3, and keeps the dialog, its WebView
 * and the WebViewClient taken from the Robolectric shadow. Tests then drive the page by calling
 * that client or the dialog's JavaScript bridge directly. The results are read from
 * TorviNorActivity.MESSAGES, either with await, which polls, or with count, which does not wait.
 */
package com.torvinor.module.notice;

import static com.torvinor.module.notice.NoticeModuleTest.await;
import static com.torvinor.module.notice.NoticeModuleTest.call;
import static com.torvinor.module.notice.NoticeModuleTest.count;
import static com.torvinor.module.notice.NoticeModuleTest.enterGame;
import static com.torvinor.module.notice.NoticeModuleTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landaRen.GetMobileInfo.MainActivity;
import com.landaren.torvinor.TorviNorActivity;
import com.torvinor.module.platform.data.SDKData;
import com.torvinor.server.LocalServer;
import com.torvinor.server.NoticeEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/** The page's side of the notices: loading, its errors, its bridges and the back key. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDialogTest {
    private NoticeDialog dialog;
    private WebView page;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        LocalServer server = LocalServer.start();
        new NoticeEndpoints().register(server); // an earlier test may have answered these paths its own way
        Robolectric.buildActivity(MainActivity.class).setup();
        NoticeModuleTest.reset();
        TorviNorActivity.MESSAGES.clear(); // after an earlier test's late answers
        // Emptied here and then set again from the region by enterGame, so the open does not
        // depend on what an earlier test left in the shared game data.
        SDKData.getInstance().getGameData().setServerId("");
        enterGame();
        call("set_game_config", "{\"game\":\"game\",\"game_biz\":\"game_global\"}", -1);
        call("init_url", "{\"url\":\"" + server.baseUrl() + "notice/index.html?auth_appid=announcement\"}", -1);
        // Index 3 is the callback index the failure and close tests look for in the answers.
        call("show_announcement", "{}", 3);
        dialog = shown();
        page = dialog.webView.getWebView();
        client = shadowOf(page).getWebViewClient();
    }

    /**
     * Builds a GET request carrying only a url and a main-frame flag; the error test uses the flag
     * to separate a failed sub-resource from a failure of the page itself.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void theLoadedPageShowsAndItsRedPointsReachTheGame() throws Exception {
        String url = shadowOf(page).getLastLoadedUrl();
        // Runs the page lifecycle by hand (start, full progress, finish) and then idles, so that
        // any posted visibility change is applied before the check.
        client.onPageStarted(page, url, null);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        client.onPageFinished(page, url);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dialog.webView.getVisibility());

        // Both red-point bridge methods with state false must reach the game as named messages
        // with data false.
        dialog.getNoticeJsBridge().invoke("{\"method\":\"announceRedPoint\",\"params\":{\"state\":\"false\"}}");
        dialog.getNoticeJsBridge().invoke("{\"method\":\"announceImportantRedPoint\",\"params\":{\"state\":\"false\"}}");
        await("{\"name\":\"notice_red_point\",\"data\":\"false\"}");
        await("{\"name\":\"notice_important_red_point\",\"data\":\"false\"}");
    }

    /** Keeps what the page's remote debugging was set to. */
    @Implements(WebView.class)
    public static class DebuggingShadow extends ShadowWebView {
        /**
         * Static because the shadowed method is static; it stays null until the WebView code calls
         * it, so the check can tell "never set" from "set to false".
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingShadow.class)
    public void aBuildThatIsNotDebuggableOpensThePageWithoutRemoteDebugging() {
        // The dialog opened in setUp already ran with this shadow, so the recorded value is read
        // directly.
        assertEquals(Boolean.FALSE, DebuggingShadow.debugging);
    }

    @Test
    public void onlyAFailedPageAnswersTheGameAndCloses() throws Exception {
        // A failed sub-resource, whether a network error or an HTTP 404, must leave the dialog
        // open and send no answer for index 3.
        client.onReceivedError(page, request("http://127.0.0.1/notice/banner.png", false), null);
        client.onReceivedHttpError(page, request("http://127.0.0.1/notice/banner.png", false),
                new WebResourceResponse("image/png", "utf-8", 404, "Not Found", Map.of(), null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(0, count("\"callback_index\":3"));

        // An HTTP 500 on the main-frame request for the loaded url must close the dialog and
        // answer show_announcement with -1 and network error.
        client.onReceivedHttpError(page, request(shadowOf(page).getLastLoadedUrl(), true),
                new WebResourceResponse("text/html", "utf-8", 500, "Error", Map.of(), null));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        await("\"callback_index\":3,\"module\":\"notice\",\"function\":\"show_announcement\",\"ret\":-1,\"msg\":\"network error\"");
    }

    @Test
    public void theCloseBridgeAnswersTheGame() throws Exception {
        // The close bridge method answers index 3 with ret 0 and also sends the uniwebview close
        // event.
        dialog.getNoticeJsBridge().invoke("{\"method\":\"close\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        await("\"callback_index\":3,\"module\":\"notice\",\"function\":\"show_announcement\",\"ret\":0,\"msg\":\"user close notice\"");
        await("{\"name\":\"uniwebview\",\"data\":\"uniwebview://close\"}");
    }

    @Test
    public void theBackKeyGoesBackInThePageThenCloses() {
        // While the page can go back, back navigates once and keeps the dialog open. Once it
        // cannot, back closes the dialog and sends before_hide_notice exactly once.
        shadowOf(page).setCanGoBack(true);
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        shadowOf(page).setCanGoBack(false);
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, count("{\"name\":\"before_hide_notice\",\"data\":\"\"}"));
    }
}
