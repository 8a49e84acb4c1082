/*
 * Tests ComboNetClient requests against a LocalServer. A success reply reaches onSuccess with its
 * data. A failure reply reaches onFailure with its retcode and an APIException. An HTTP error
 * reaches onFailure with the status and an HttpException. A Recorder turns each callback into a
 * string in answers, and the test reads them in order.
 */
package com.landaren.combo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landaRen.support.http.APIException;
import com.torvinor.server.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ComboNetClientTest {
    private LocalServer server;
    /**
     * Filled by the Recorder from main-looper callbacks and read in the order of the requests.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
    }

    @Test
    public void answersDataRetcodeAndHttpError() throws Exception {
        // The handler replies with the app id header only when the query has "game"; otherwise it
        // fails with -100.
        server.register("notice/getAnnList", request -> request.query.containsKey("game")
                ? LocalServer.Reply.ok(Map.of("app", request.headers.get("x-rpc-app_id")))
                : LocalServer.Reply.fail(-100, "no game"));
        server.register("t/broken", request -> LocalServer.Reply.http(500));
        ComboNetClient client = ComboNetClient.getDefault();

        // This request adds game=g and the full common header, so the reply carries app id 4. The
        // next request has neither and gets -100. The empty {} subclasses keep T in their generic
        // superclass.
        client.requestWithUrlId("getAnnList").withRequestConfig(b -> ComboNetClient.fullCommonHeader(b.query("game", "g")))
                .enqueue(new Recorder<Map<String, String>>() {});
        // Waiting after each request keeps answers in request order.
        await(1);
        client.requestWithUrlId("getAnnList").enqueue(new Recorder<Object>() {});
        await(2);
        client.requestUrl(server.baseUrl() + "t/broken").enqueue(new Recorder<Object>() {});
        await(3);
        assertEquals("ok {app=4}", answers.get(0));
        assertEquals("fail -100 APIException no game", answers.get(1));
        assertEquals("fail 500 HttpException HTTP 500", answers.get(2));
    }

    private void await(int count) throws InterruptedException {
        // Up to 100 rounds of 20 ms, idling the main looper so posted callbacks run.
        for (int i = 0; i < 100 && answers.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private abstract class Recorder<T> extends ComboResponseCallback<T> {
        @Override public void onSuccess(T response) {
            answers.add("ok " + response);
        }

        @Override public void onFailure(int errCode, Throwable t) {
            // An APIException must carry the same code as errCode; other throwables are only
            // recorded.
            assertTrue(!(t instanceof APIException) || ((APIException) t).getCode() == errCode);
            answers.add("fail " + errCode + " " + t.getClass().getSimpleName() + " " + t.getMessage());
        }
    }
}
