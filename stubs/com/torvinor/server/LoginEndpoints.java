/*
 * Stand-in for the SDK's login server and the passport's third-party sign-in page. Requests are
 * signed with the app's key (HttpCompleteUtils); a device has one guest; a third party's account
 * is known by its user there (Google: the id token "<client id>:<account>", accepted for the
 * client ids of GOOGLE_CLIENT_IDS, else 28444; Discord, Twitter, Facebook: "<route>:<client
 * id>:<user>", the token that the sign-in page gave, the user who authorizes there being the
 * device's first account (AccountManager), else USER, or that Twitter's or Facebook's sign-in
 * gave for an account of the device). An account's token is the server's HMAC of its uid.
 * Users whose name starts with "minor" pass the age gate first; its ticket refuses names that
 * hold "blocked", and waits for a parent for the pay server's payloads ("pay:…", PayEndpoints).
 * web/user-center is the older user centre's page for the account whose uid and token it is
 * given.
 */
package com.torvinor.server;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torvinor.openapi.ComboApplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class LoginEndpoints implements LocalServer.Endpoints {
    /** The app's key (combo_config.json "app_key"), which signs its requests. */
    private static final String APP_KEY = "local-app-key";
    private static final String SECRET = "login-server-secret";
    public static final int GOOGLE_CLIENT_INVALID = 28444;
    public static final Set<String> GOOGLE_CLIENT_IDS = ConcurrentHashMap.newKeySet();

    static {
        GOOGLE_CLIENT_IDS.add("primary-client.apps.example");
        GOOGLE_CLIENT_IDS.add("secondary-client.apps.example");
    }
    /** The third-party user of each account that logged in. */
    public static final Map<String, String> USERS = new ConcurrentHashMap<>();
    /** The route that names each third party (but Google) in its tokens. */
    private static final Map<String, String> ROUTES = Map.of("dc", "discord", "tw", "twitter", "fb", "facebook");
    /** The user who authorizes on the sign-in page when the device has no account. */
    private static final String USER = "player";

    @Override
    public void register(LocalServer server) {
        server.register("mdk/guest/guest/login", request -> {
            JsonObject body = signed(request);
            if (body == null) {
                return LocalServer.Reply.fail(-10, "sign error");
            }
            String guest = "guest-" + hex(sha256(body.get("device").getAsString())).substring(0, 12);
            return LocalServer.Reply.ok(Map.of("guest_id", guest, "token", token(guest), "country", "US"));
        });
        server.register("mdk/shield/api/loginByThirdparty", request -> {
            JsonObject body = signed(request);
            if (body == null) {
                return LocalServer.Reply.fail(-10, "sign error");
            }
            String type = body.get("type").getAsString();
            String[] parts = body.get("token").getAsString().split(":", 3);
            String user;
            if (type.equals("gl") && parts.length == 2) {
                if (!GOOGLE_CLIENT_IDS.contains(parts[0])) {
                    return LocalServer.Reply.fail(GOOGLE_CLIENT_INVALID, "Google client id not accepted");
                }
                user = parts[1];
            } else if (parts.length == 3 && parts[0].equals(ROUTES.get(type))) {
                user = parts[2];
            } else {
                return LocalServer.Reply.fail(-101, "token invalid");
            }
            String uid = String.valueOf(Long.parseLong(hex(sha256(type + ":" + user)).substring(0, 8), 16));
            USERS.put(uid, user);
            LocalServer.Reply reply = LocalServer.Reply.ok(Map.of("account", account(uid)));
            return user.startsWith("minor")
                    ? reply.header("x-rpc-age_gate", "age:" + uid + ":" + user).header("x-rpc-age_gate_time", "2030-01-01")
                    : reply;
        });
        server.register("mdk/shield/api/verify", request -> {
            JsonObject body = signed(request);
            if (body == null || !body.get("token").getAsString().equals(token(body.get("uid").getAsString()))) {
                return LocalServer.Reply.fail(-100, "token invalid");
            }
            return LocalServer.Reply.ok(Map.of("account", account(body.get("uid").getAsString())));
        });
        server.register("mdk/agegate/api/loadTicket", request -> {
            JsonObject body = signed(request);
            String[] payload = body == null ? new String[0] : body.get("payload").getAsString().split(":", 3);
            if (payload.length != 3) {
                return LocalServer.Reply.fail(-102, "payload invalid");
            }
            int status = payload[2].contains("blocked") ? 3 : payload[0].equals("pay") ? 4 : 2;
            return LocalServer.Reply.ok(Map.of("ticket_id", "ticket-" + payload[1], "status", status));
        });
        server.register("web/user-center", request -> {
            String uid = request.query.getOrDefault("uid", "");
            boolean known = !uid.isEmpty() && token(uid).equals(request.query.get("token"));
            return LocalServer.Reply.page("<html><head><script>function post(m){PorteOSBridge.postMessage(JSON.stringify(m))}"
                    + "</script></head><body>\n<h1>User centre</h1>\n<p>" + (known ? "Account " + uid : "Not signed in")
                    + "</p>\n<button onclick=\"post({action:'close'})\">Close</button>\n</body></html>\n");
        });
        server.register("single-page/third-party-oauth.html", request -> {
            String scheme = request.query.get("scheme");
            String clientId = request.query.getOrDefault("client_id", "");
            if (scheme == null || clientId.isEmpty()) {
                return LocalServer.Reply.http(400);
            }
            return LocalServer.Reply.http(302).header("Location", scheme + "?message_id=" + request.query.get("message_id")
                    + "&token=" + request.query.getOrDefault("route", "") + ":" + clientId + ":" + user());
        });
    }

    /** The user of the sign-in page: the device's first account, else USER. */
    private static String user() {
        Account[] accounts = AccountManager.get(ComboApplication.getContext()).getAccounts();
        return accounts.length > 0 ? accounts[0].name : USER;
    }

    private static Map<String, Object> account(String uid) throws Exception {
        return Map.of("uid", uid, "token", token(uid), "country", "US", "type", 2);
    }

    /** The request's body when its sign holds, else null. */
    private static JsonObject signed(LocalServer.Request request) throws Exception {
        JsonObject body = request.json();
        Map<String, String> fields = new TreeMap<>();
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            if (!field.getKey().equals("sign")) {
                fields.put(field.getKey(), field.getValue().getAsString());
            }
        }
        StringBuilder text = new StringBuilder();
        fields.forEach((k, v) -> text.append(text.length() == 0 ? "" : "&").append(k).append('=').append(v));
        return body.has("sign") && body.get("sign").getAsString().equals(hex(hmac(APP_KEY, text.toString()))) ? body : null;
    }

    static String token(String uid) throws Exception {
        return hex(hmac(SECRET, uid)).substring(0, 32);
    }

    static byte[] hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] sha256(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
