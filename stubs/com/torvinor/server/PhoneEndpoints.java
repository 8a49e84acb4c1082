/*
 * Stand-in for the SDK's phone login server and its SMS sender (not here). A code request sends
 * the number a 6-digit code: the SMS stand-in computes it from the number (HMAC with this
 * server's secret), so the same number always gets the same code and a call file can type it;
 * the server takes a new request for a number only a minute after the last code it has not
 * used. The login takes the last code sent to the number, once, and gives the number its
 * account (a new one for a new number: action "Register", else "Login") with a token that the
 * login server's token check takes. The phone screen's guest button reaches the login area's
 * guest endpoint (LoginEndpoints).
 */
package com.torvinor.server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class PhoneEndpoints implements LocalServer.Endpoints {
    private static final String SECRET = "phone-server-secret";
    private static final long WAIT = 60_000;

    /** The code last sent to each number (area and number) that no login used yet. */
    private final Map<String, Sent> sent = new ConcurrentHashMap<>();
    /** The uid of each number that has an account. */
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final AtomicLong lastUid = new AtomicLong(100_000_000);

    private static final class Sent {
        final String code;
        final String action;
        final long at = System.currentTimeMillis();

        Sent(String code, String action) {
            this.code = code;
            this.action = action;
        }
    }

    @Override
    public void register(LocalServer server) {
        server.register("mdk/shield/api/loginCaptcha", request -> {
            JsonObject body = request.json();
            String number = body.get("area").getAsString() + body.get("mobile").getAsString();
            Sent last = sent.get(number);
            if (last != null && System.currentTimeMillis() - last.at < WAIT) {
                return LocalServer.Reply.fail(-3008, "A code was sent less than a minute ago, please wait");
            }
            String action = accounts.containsKey(number) ? "Login" : "Register";
            sent.put(number, new Sent(code(number), action));
            return LocalServer.Reply.ok(Map.of("action", action));
        });
        server.register("mdk/shield/api/loginMobile", request -> {
            JsonObject body = request.json();
            String area = body.get("area").getAsString();
            String number = area + body.get("mobile").getAsString();
            Sent last = sent.get(number);
            if (last == null || !last.action.equals(body.get("action").getAsString())) {
                return LocalServer.Reply.fail(-3205, "Please get a verification code first");
            }
            if (!last.code.equals(body.get("captcha").getAsString())) {
                return LocalServer.Reply.fail(-3206, "Invalid verification code");
            }
            sent.remove(number);
            String uid = accounts.computeIfAbsent(number, n -> String.valueOf(lastUid.incrementAndGet()));
            return LocalServer.Reply.ok(Map.of("account", Map.of("uid", uid, "token", LoginEndpoints.token(uid),
                    "country", area.equals("+86") ? "CN" : "")));
        });
    }

    /** The code the SMS stand-in sends to number. */
    public static String code(String number) throws Exception {
        byte[] hash = LoginEndpoints.hmac(SECRET, number);
        int value = ((hash[0] & 0x7f) << 24) | ((hash[1] & 0xff) << 16) | ((hash[2] & 0xff) << 8) | (hash[3] & 0xff);
        return String.format("%06d", value % 1_000_000);
    }
}
