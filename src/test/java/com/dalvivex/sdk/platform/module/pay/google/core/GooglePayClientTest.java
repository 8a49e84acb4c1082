/*
 * Robolectric tests run the game's "login_pay" call through OSChannelModuleTest.call against a
 * local server, with billing results set by static test hooks on BillingClient. Each test starts
 * the server, launches MainActivity and sets a current account. tearDown turns web checkout off
 * and registers the default PayEndpoints again, so a handler replaced by one test does not reach
 * the next. Checks read ret, msg and order_no from the JSON answer, the count of POST requests the
 * server recorded, and the activity the app starts.
 */
package com.dalvivex.sdk.platform.module.pay.google.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.landaren.combo.account.os.OSChannelModuleTest.call;
import static com.landaren.combo.account.os.OSChannelModuleTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.entity.AccountEntity;
import com.dalvivex.sdk.platform.module.pay.webcheckout.WebCheckoutActivity;
import com.google.gson.JsonObject;
import com.landaRen.GetMobileInfo.MainActivity;
import com.landaren.combo.account.os.OSChannelModule;
import com.landaren.combo.config.ConfigCenter;
import com.landaren.torvinor.TorviNorActivity;
import com.torvinor.server.LocalServer;
import com.torvinor.server.PayEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The game's pay call: store product, pay plats, order, billing (unpaid unless a test pays) and web cashier. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayClientTest {
    /**
     * Base pay parameters; the error cases are built by replacing one field of this string.
     */
    private static final String COIN = "{\"order_id\":\"g-1\",\"product_id\":\"coin_60\",\"amount\":99,\"currency\":\"USD\",\"price_tier\":\"tier_1\"}";
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        SdkConfig.getInstance().setCurrentAccountEntity(new AccountEntity("acc-1", "token", 3, "US"));
    }

    @After
    public void tearDown() {
        webCheckout(false);
        // Registering the default endpoints again overwrites the createOrder handlers that some
        // tests replace.
        new PayEndpoints().register(server);
    }

    @SuppressWarnings("unchecked")
    private static void webCheckout(boolean on) {
        ((Map<String, Object>) ConfigCenter.INSTANCE.prodConfig().getConfig()).put("enable_web_checkout", on);
    }

    private static JsonObject pay(String params) throws Exception {
        // Runs the pay call and returns the JSON answer it produces.
        return call("login_pay", params);
    }

    /** The next activity the app starts. */
    private static Intent started() throws Exception {
        Intent started = null;
        // Idles up to 250 times while waiting for an activity start; returns null if none happens
        // within that limit.
        for (int i = 0; i < 250 && started == null; i++) {
            idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return started;
    }

    private int requests(String path) {
        // Counts entries equal to "POST " plus the path, so other methods and paths are ignored.
        return (int) server.requests.stream().filter(r -> r.equals("POST " + path)).count();
    }

    @Test
    public void unpaidPurchaseEndsInTheGamesFailure() throws Exception {
        // Counting before the call isolates this call's requests from those made by earlier tests
        // on the same server.
        int orders = requests("mdk/luckycat/luckycat/createOrder");
        JsonObject answer = pay(COIN);
        // With no purchase set, billing reports USER_CANCELED and the game gets that code. The
        // order is still created, so order_no is set and exactly one createOrder request is added.
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, answer.get("ret").getAsInt());
        assertTrue(answer.get("msg").getAsString().startsWith("pay canceled"));
        assertFalse(answer.getAsJsonObject("data").get("order_no").getAsString().isEmpty());
        assertEquals(orders + 1, requests("mdk/luckycat/luckycat/createOrder"));
    }

    @Test
    public void purchaseSetByTheTestPaysTheOrderAsDoesAnOwnedOne() throws Exception {
        Purchase coin = new Purchase("{\"productId\":\"coin_60\",\"purchaseToken\":\"t\"}", "");
        // The purchase set here is returned by billing, so the order is paid. Setting it as owned
        // then exercises the already-owned path, which also ends in ret 0.
        BillingClient.setTestPurchase(coin);
        JsonObject answer = pay(COIN);
        assertEquals(0, answer.get("ret").getAsInt());
        assertFalse(answer.getAsJsonObject("data").get("order_no").getAsString().isEmpty());
        BillingClient.setTestOwned(coin);
        assertEquals(0, pay(COIN).get("ret").getAsInt());
    }

    @Test
    public void eachStepsErrorReachesTheGame() throws Exception {
        // Each call breaks one field: an unknown product, an unknown price tier, then amount 0
        // (the only "99" in COIN is the amount). Each fails at a different step with its own ret
        // code.
        assertEquals(4, pay(COIN.replace("coin_60", "no_such_item")).get("ret").getAsInt());
        assertEquals(-1002, pay(COIN.replace("tier_1", "tier_x")).get("ret").getAsInt());
        assertEquals(-1004, pay(COIN.replace("99", "0")).get("ret").getAsInt());
    }

    @Test
    public void ageGateRefusalLoadsTheTicketAndOpensTheAgeGatePage() throws Exception {
        // The order request fails with -2701 and carries an age gate payload header. The client
        // must pass that payload on in the page it opens.
        server.register("mdk/luckycat/luckycat/createOrder", r -> LocalServer.Reply.fail(-2701, "minor").header("x-rpc-age_gate_payload", "pay:1:minor"));
        assertEquals(-2701, pay(COIN).get("ret").getAsInt());
        assertTrue(started().getDataString().contains("web/age-gate?payload=pay"));
    }

    @Test
    public void webCashierReloadsAnExpiredTokenAndFallsBackToGooglePlay() throws Exception {
        webCheckout(true);
        AtomicInteger orders = new AtomicInteger();
        // The token's middle part is a JWT-style payload with exp 1, a time long past, so every
        // token the server returns is already expired.
        String expired = Base64.getUrlEncoder().encodeToString("{\"exp\":1}".getBytes(StandardCharsets.UTF_8));
        // Orders are numbered n1, n2 and so on. Because the token is expired, the client orders
        // again, and the loop below waits for the second order.
        server.register("mdk/luckycat/luckycat/createOrder", r -> LocalServer.Reply.ok(
                Map.of("order_no", "n" + orders.incrementAndGet(), "jwt", "h." + expired + ".s", "cluster", "c")));
        TorviNorActivity.MESSAGES.clear();
        // Dispatches directly rather than through call(), because the game's answer only comes
        // after the web page is used.
        OSChannelModule.Dispatcher.INSTANCE.invoke("login_pay", COIN, 1);
        WebCheckoutActivity page = Robolectric.buildActivity(WebCheckoutActivity.class, started()).setup().get();
        for (int i = 0; i < 250 && orders.get() < 2; i++) {
            idle();
        }
        idle();
        // The session now holds the reordered n2, not the first order.
        assertEquals("n2", GooglePayClient.getWebCheckoutSession().getOrderNo());
        ArrayList<View> buttons = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(buttons, "Google Play", View.FIND_VIEWS_WITH_TEXT);
        // Chooses the Google Play fallback. Billing then reports a cancel, which reaches the game
        // as ret 1 with order n2.
        buttons.get(0).performClick();
        for (int i = 0; i < 250 && TorviNorActivity.MESSAGES.isEmpty(); i++) {
            idle();
        }
        assertTrue(TorviNorActivity.MESSAGES.get(0).contains("\"ret\":1,\"msg\":\"pay canceled"));
        assertTrue(TorviNorActivity.MESSAGES.get(0).contains("\"order_no\":\"n2\""));
        // A failed fallback payment leaves the web checkout page open.
        assertFalse(page.isFinishing());
    }
}
