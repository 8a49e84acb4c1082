/*
 * Stand-in for the goods platform, its CDN and the pay server (the maker's servers are not here):
 * the game's goods with their prices by currency, the ways to pay an order, and new orders, each
 * answered from the request. A minor's account (LoginEndpoints) has its orders refused with the
 * age gate's code (a guardian's consent needed, or restricted when its name holds "blocked") and
 * payload.
 */
package com.torvinor.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class PayEndpoints implements LocalServer.Endpoints {
    /** The goods for sale: id, type, the full-price goods id, lowest role level, price tier. */
    private static final String[][] GOODS = {
            {"coin_60", "coin", "", "0", "tier_1"},
            {"coin_300", "coin", "coin_300_full", "0", "tier_5"},
            {"monthly_card", "card", "", "10", "tier_5"},
            {"gift_pack", "gift", "", "0", "tier_10"},
    };
    /** The price of each tier in each currency the shop sells in. */
    private static final Map<String, Map<String, String>> TIERS = new LinkedHashMap<>();
    /** Countries where the web cashier may be offered beside Google Play. */
    private static final List<String> WEB_CHECKOUT_COUNTRIES = Arrays.asList("US", "GB", "DE", "FR");
    private static final String SECRET = "local-pay-server";

    static {
        TIERS.put("tier_1", Map.of("USD", "0.99", "JPY", "160"));
        TIERS.put("tier_5", Map.of("USD", "4.99", "JPY", "800"));
        TIERS.put("tier_10", Map.of("USD", "9.99", "JPY", "1600"));
    }

    private final AtomicLong orders = new AtomicLong(1000);

    @Override
    public void register(LocalServer server) {
        server.register("goods/listGoods", this::listGoods);
        server.register("goods/cdn/", this::cdnFile);
        server.register("pay/listAppPayPlat", this::listAppPayPlat);
        server.register("mdk/luckycat/luckycat/createOrder", this::createOrder);
    }

    /** The goods that the request's ids and types select, priced in its currency. */
    private LocalServer.Reply listGoods(LocalServer.Request request) {
        if (request.query.getOrDefault("auth_key", "").isEmpty()) {
            return LocalServer.Reply.fail(-101, "auth_key required");
        }
        String currency = request.query.getOrDefault("currency", "USD");
        if (!TIERS.get("tier_1").containsKey(currency)) {
            return LocalServer.Reply.fail(4001, "currency not supported: " + currency);
        }
        List<String> ids = request.queryAll.getOrDefault("goods_id_list[]", Collections.emptyList());
        List<String> types = request.queryAll.getOrDefault("goods_type_list[]", Collections.emptyList());
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] goods : GOODS) {
            if ((ids.isEmpty() || ids.contains(goods[0])) && (types.isEmpty() || types.contains(goods[1]))) {
                Map<String, Object> item = goods(goods, currency);
                item.put("purchase_eligible", true);
                list.add(item);
            }
        }
        return LocalServer.Reply.ok(Map.of("goods_list", list));
    }

    /**
     * The CDN's file of all goods, named "<game biz>_<region>_googleplay_<currency>_<lang>.json";
     * it carries each goods' lowest level for the client to check. A currency without a file is 404.
     */
    private LocalServer.Reply cdnFile(LocalServer.Request request) {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        String[] parts = name.replaceFirst("\\.json$", "").split("_", -1);
        if (!name.endsWith(".json") || parts.length < 5 || !"googleplay".equals(parts[parts.length - 3])) {
            return LocalServer.Reply.http(404);
        }
        String currency = parts[parts.length - 2];
        if (!currency.isEmpty() && !TIERS.get("tier_1").containsKey(currency)) {
            return LocalServer.Reply.http(404);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] goods : GOODS) {
            Map<String, Object> item = goods(goods, currency);
            item.put("level_min", Integer.parseInt(goods[3]));
            list.add(item);
        }
        return LocalServer.Reply.ok(Map.of("goods_list", list));
    }

    private static Map<String, Object> goods(String[] goods, String currency) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("goods_id", goods[0]);
        item.put("goods_type", goods[1]);
        if (!goods[2].isEmpty()) {
            item.put("no_discount_goods_id", goods[2]);
        }
        item.put("price_tier", goods[4]);
        if (!currency.isEmpty()) {
            item.put("currency", currency);
            item.put("price", TIERS.get(goods[4]).get(currency));
        }
        return item;
    }

    /** The ways to pay an order of the given price tier: Google Play, and where allowed the web cashier. */
    private LocalServer.Reply listAppPayPlat(LocalServer.Request request) {
        JsonObject body = request.json();
        String account = string(body, "account");
        if (account.isEmpty()) {
            return LocalServer.Reply.fail(-101, "not logged in");
        }
        Map<String, String> tier = TIERS.get(string(body, "price_tier"));
        if (tier == null) {
            return LocalServer.Reply.fail(-1002, "unknown price tier: " + string(body, "price_tier"));
        }
        String storeCurrency = string(body, "store_currency");
        Map<String, Object> price = new LinkedHashMap<>();
        price.put("price", tier.getOrDefault(storeCurrency, ""));
        price.put("currency", storeCurrency);
        List<Map<String, Object>> plats = new ArrayList<>();
        plats.add(Map.of("name", "google_play", "price_tier", price));
        if (WEB_CHECKOUT_COUNTRIES.contains(string(body, "app_download_country"))) {
            plats.add(Map.of("name", "global_payment_pc", "price_tier", price));
        }
        return LocalServer.Reply.ok(Map.of("pay_plats", plats));
    }

    /** A new order of the logged-in account: its number and the signed token the cashier takes. */
    private LocalServer.Reply createOrder(LocalServer.Request request) throws Exception {
        JsonObject body = request.json();
        String account = string(body, "account");
        if (account.isEmpty()) {
            return LocalServer.Reply.fail(-101, "not logged in");
        }
        String user = LoginEndpoints.USERS.getOrDefault(account, "");
        if (user.startsWith("minor")) {
            boolean restricted = user.contains("blocked");
            return LocalServer.Reply.fail(restricted ? -2702 : -2701, restricted ? "payments restricted" : "guardian's consent needed")
                    .header("x-rpc-age_gate_payload", "pay:" + account + ":" + user);
        }
        if (string(body, "goods_id").isEmpty()) {
            return LocalServer.Reply.fail(-1003, "goods_id required");
        }
        if (!body.has("amount") || body.get("amount").getAsLong() <= 0) {
            return LocalServer.Reply.fail(-1004, "invalid amount");
        }
        String orderNo = String.valueOf(orders.incrementAndGet());
        JsonObject claims = new JsonObject();
        claims.addProperty("order_no", orderNo);
        claims.addProperty("account", account);
        claims.addProperty("pay_plat", string(body, "pay_plat"));
        claims.addProperty("exp", System.currentTimeMillis() / 1000 + 900);
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String unsigned = base64.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        byte[] sign = MessageDigest.getInstance("SHA-256").digest((unsigned + SECRET).getBytes(StandardCharsets.UTF_8));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_no", orderNo);
        data.put("jwt", unsigned + "." + base64.encodeToString(sign));
        data.put("cluster", "local");
        return LocalServer.Reply.ok(data);
    }

    private static String string(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }
}
