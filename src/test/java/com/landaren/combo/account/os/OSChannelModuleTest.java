/*
 * Drives the account channel module through ComboInternal.invoke and reads each answer the game
 * would get from TorviNorActivity.MESSAGES. A LocalServer answers the goods requests. The prod
 * config key list_goods_work_mode selects the goods source: mode 0 is set again after each test,
 * mode 2 serves goods without an auth key, and in mode 1 an HTTP error gives the same 1000 answer
 * while a server error code is passed on. Price calls fill the pay module's static price cache,
 * which one test inspects by reflection.
 */
package com.landaren.combo.account.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvivex.sdk.platform.callback.InitAllGoodsCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landaren.combo.config.ConfigCenter;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.torvinor.TorviNorActivity;
import com.torvinor.forMDKOS.module.goodsplatform.ListGoodsApi;
import com.torvinor.forMDKOS.module.implementation.GooglePayModule;
import com.torvinor.server.LocalServer;
import com.torvinor.server.PayEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The game's goods and price calls on the account channel, through the pay module, the servers and the store. */
@RunWith(RobolectricTestRunner.class)
public class OSChannelModuleTest {
    /**
     * A new server is started for every test.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        TorviNorActivity.MESSAGES.clear();
        server = LocalServer.start();
    }

    /**
     * Puts the work mode back to 0 and registers the PayEndpoints handlers on the server again,
     * after tests that replace the goods/listGoods handler.
     */
    @After
    public void tearDown() {
        mode(0);
        new PayEndpoints().register(server);
    }

    /**
     * The prod config is changed in place through an unchecked cast to a mutable map, hence the
     * suppression.
     */
    @SuppressWarnings("unchecked")
    private static void mode(int mode) {
        ((Map<String, Object>) ConfigCenter.INSTANCE.prodConfig().getConfig()).put("list_goods_work_mode", mode);
    }

    public static void idle() throws InterruptedException {
        // The pause gives background work time to post its result, and idling then runs whatever
        // is queued on the main looper.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game's call and its answer: {"ret", "msg", "data"}. */
    public static JsonObject call(String function, String params) throws InterruptedException {
        // Clearing first makes sure MESSAGES.get(0) is this call's answer; every call uses
        // callback index 1.
        TorviNorActivity.MESSAGES.clear();
        ComboInternal.INSTANCE.invoke(OSChannelModule.NAME, function, params, 1);
        // Polls up to 250 rounds of about 20 ms each. If no answer comes, the get below throws.
        for (int i = 0; i < 250 && TorviNorActivity.MESSAGES.isEmpty(); i++) {
            idle();
        }
        String line = TorviNorActivity.MESSAGES.get(0);
        // An answer is a prefix, a space and then JSON, so everything after the first space is
        // parsed.
        return JsonParser.parseString(line.substring(line.indexOf(' ') + 1)).getAsJsonObject();
    }

    private static JsonArray goods(String params) throws InterruptedException {
        JsonObject answer = call("login_get_product_list_from_goods_plat", params);
        return answer.getAsJsonObject("data").getAsJsonArray("goods_list");
    }

    private static List<String> ids(JsonArray goods) {
        List<String> ids = new ArrayList<>();
        for (JsonElement item : goods) {
            ids.add(item.getAsJsonObject().get("goods_id").getAsString());
        }
        return ids;
    }

    @Test
    public void goodsListFromServerGetsStorePricesAndLosesWhatTheStoreDoesNotSell() throws Exception {
        // With an auth key and USD, the server's goods come back with store prices. Entry 1 shows
        // a discounted $4.99 against $5.99.
        JsonObject answer = call("login_get_product_list_from_goods_plat", "{\"auth_key\":\"k\",\"currency\":\"USD\"}");
        assertEquals(0, answer.get("ret").getAsInt());
        JsonArray list = answer.getAsJsonObject("data").getAsJsonArray("goods_list");
        assertEquals(List.of("coin_60", "coin_300", "monthly_card"), ids(list));
        JsonObject price = list.get(1).getAsJsonObject().getAsJsonObject("price");
        assertEquals("$4.99", price.get("price").getAsString());
        assertEquals("$5.99", price.get("no_discount_price").getAsString());

        // Filtering by type card/gift keeps only monthly_card. Filtering by id drops gift_pack,
        // which the unfiltered list lacks as well.
        assertEquals(List.of("monthly_card"), ids(goods("{\"auth_key\":\"k\",\"goods_type_list\":[\"card\",\"gift\"]}")));
        assertEquals(List.of("coin_60"), ids(goods("{\"auth_key\":\"k\",\"goods_id_list\":[\"coin_60\",\"gift_pack\"]}")));
    }

    @Test
    public void serverErrorsAndMissingKeyGiveTheirCodes() throws Exception {
        // Currency XYZ gives the server's 103 with an empty goods list. Empty params give -1. Mode
        // 2 with XYZ gives 404.
        JsonObject answer = call("login_get_product_list_from_goods_plat", "{\"auth_key\":\"k\",\"currency\":\"XYZ\"}");
        assertEquals(103, answer.get("ret").getAsInt());
        assertEquals(0, answer.getAsJsonObject("data").getAsJsonArray("goods_list").size());
        assertEquals(-1, call("login_get_product_list_from_goods_plat", "{}").get("ret").getAsInt());

        mode(2);
        assertEquals(404, call("login_get_product_list_from_goods_plat", "{\"currency\":\"XYZ\"}").get("ret").getAsInt());
    }

    @Test
    public void cdnModeMarksGoodsAboveTheRoleLevelAndSafeModeFallsBackOnlyOnNetworkErrors() throws Exception {
        // In mode 2, with no auth key, the answer is 1000, and the card is marked not eligible
        // with code 1.
        mode(2);
        JsonObject answer = call("login_get_product_list_from_goods_plat", "{\"currency\":\"USD\",\"goods_type_list\":[\"card\"]}");
        assertEquals(1000, answer.get("ret").getAsInt());
        JsonObject card = answer.getAsJsonObject("data").getAsJsonArray("goods_list").get(0).getAsJsonObject();
        assertFalse(card.get("purchase_eligible").getAsBoolean());
        assertEquals(1, card.get("purchase_ineligible_code").getAsInt());

        mode(1);
        // In mode 1 an HTTP 500 still yields 1000, while a failed reply with -1 "busy" passes its
        // -1 through to the game.
        server.register("goods/listGoods", r -> LocalServer.Reply.http(500));
        assertEquals(1000, call("login_get_product_list_from_goods_plat", "{\"auth_key\":\"k\",\"currency\":\"USD\"}").get("ret").getAsInt());
        server.register("goods/listGoods", r -> LocalServer.Reply.fail(-1, "busy"));
        assertEquals(-1, call("login_get_product_list_from_goods_plat", "{\"auth_key\":\"k\",\"currency\":\"USD\"}").get("ret").getAsInt());
    }

    @Test
    public void storePricesNeedProductAndTierAndKnownProducts() throws Exception {
        // The second entry has no price_tier, so only coin_60 comes back, priced $0.99.
        JsonObject answer = call("login_get_product_list", "{\"currency\":\"USD\",\"data\":[{\"product_id\":\"coin_60\",\"price_tier\":\"tier_1\"},{\"product_id\":\"coin_300\"}]}");
        assertEquals(1, answer.getAsJsonArray("data").size());
        assertEquals("$0.99", answer.getAsJsonArray("data").get(0).getAsJsonObject().get("price").getAsString());
        assertTrue(call("login_get_product_list", "{\"data\":[{\"product_id\":\"x\",\"price_tier\":\"t\"}]}")
                .get("msg").getAsString().contains("no product found"));
        // A string in place of the data array is rejected with its own message.
        assertEquals("getProductList failed | param data is not the array", call("login_get_product_list", "{\"data\":\"{}\"}").get("msg").getAsString());

        // Two known ids give two entries; an empty array is rejected.
        assertEquals(2, call("login_set_products", "[\"coin_60\",\"coin_300\"]").getAsJsonArray("data").size());
        assertEquals("set products failed | not find valid product list", call("login_set_products", "[]").get("msg").getAsString());
    }

    @Test
    public void warmUpCallsBackInEveryModeAndFillsThePriceCache() throws Exception {
        List<List<String>> loaded = new ArrayList<>();
        // Records each outcome in order, with a failure stored as "failed <code>".
        InitAllGoodsCallback callback = new InitAllGoodsCallback() {
            @Override public void onSuccess(List<String> goodsIds) { loaded.add(goodsIds); }
            @Override public void onFailed(int code, String desc) { loaded.add(List.of("failed " + code)); }
        };
        // The mode-0 call yields an empty list and the mode-2 call yields four ids. The loop waits
        // for both, and the assertion fixes their order too.
        ListGoodsApi.Companion.initAllGoodsId(callback);
        mode(2);
        ListGoodsApi.Companion.initAllGoodsId(callback);
        for (int i = 0; i < 250 && loaded.size() < 2; i++) {
            idle();
        }
        assertEquals(List.of(List.of(), List.of("coin_60", "coin_300", "monthly_card", "gift_pack")), loaded);

        // The static price cache is read by reflection and cleared, so only entries added by this
        // call are seen.
        Map<?, ?> cache = ReflectionHelpers.getStaticField(GooglePayModule.class, "priceCache");
        cache.clear();
        assertEquals(0, call("login_update_product_list_cache", "[\"coin_60\"]").get("ret").getAsInt());
        // the game's product and the CDN file's goods get their store prices (monthly_card is only in the file)
        for (int i = 0; i < 250 && !cache.containsKey("monthly_card"); i++) {
            idle();
        }
        assertTrue(cache.keySet().containsAll(List.of("coin_60", "coin_300", "monthly_card")));
    }

    @Test
    public void promotionalMessageAndUnknownCallsAnswerAsTheModuleSays() throws Exception {
        // This function exists by name yet answers with the no-such-method message. A name that
        // does not exist at all gets NO_SUCH_METHOD as its ret.
        JsonObject answer = call("login_show_promotional_message", "");
        assertEquals("no such method <login_show_promotional_message>", answer.get("msg").getAsString());
        assertEquals(ComboInternal.NO_SUCH_METHOD, call("login_no_such", "").get("ret").getAsInt());
    }
}
