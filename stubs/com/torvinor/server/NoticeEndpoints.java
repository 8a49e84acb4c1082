/*
 * Stand-in for the game's notice server (not here): the notice page, the pop-up notice check,
 * the list of notices with their red points, and the players' auth keys for the page, each
 * computed from the request over a small list of notices.
 */
package com.torvinor.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every endpoint answers from the same three fixed notices, so the reminder flags and red-point
 * text ("2 new" here) are the same for every caller, and only the pop-up alert depends on a
 * non-empty uid. The auth key is a SHA-256 of the x-rpc-app_id header, auth_appid, game_uid and
 * region joined by bars, with no secret, so equal inputs always give the same key.
 */
public final class NoticeEndpoints implements LocalServer.Endpoints {
    /** A notice: id, title, red point (remind) at version, important, and shown as pop-up on login. */
    private static final class Notice {
        final int id;
        final String title;
        final int remind;
        final int remindVer;
        final boolean important;
        final boolean pop;

        Notice(int id, String title, int remind, int remindVer, boolean important, boolean pop) {
            this.id = id;
            this.title = title;
            this.remind = remind;
            this.remindVer = remindVer;
            this.important = important;
            this.pop = pop;
        }
    }

    private static final List<Notice> NOTICES = List.of(
            new Notice(1, "Server maintenance", 1, 2, true, true),
            new Notice(2, "New event", 1, 1, false, false),
            new Notice(3, "Patch notes", 0, 1, false, false));

    @Override
    public void register(LocalServer server) {
        server.register("notice/index.html", NoticeEndpoints::page);
        server.register("notice/checkPopNotice", request -> {
            String missing = missing(request.query, "game", "auth_appid", "region");
            if (missing != null) {
                return LocalServer.Reply.fail(-1, "missing " + missing);
            }
            boolean player = !request.query.getOrDefault("uid", "").isEmpty();
            int reminds = (int) NOTICES.stream().filter(n -> n.remind == 1).count();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("remind", reminds > 0);
            data.put("important_remind", NOTICES.stream().anyMatch(n -> n.remind == 1 && n.important));
            data.put("red_point_text", reminds + " new");
            data.put("alert", player && NOTICES.stream().anyMatch(n -> n.pop));
            return LocalServer.Reply.ok(data);
        });
        server.register("notice/getAnnList", request -> {
            String missing = missing(request.query, "game", "region");
            if (missing != null) {
                return LocalServer.Reply.fail(-1, "missing " + missing);
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Notice notice : NOTICES) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("ann_id", notice.id);
                item.put("title", notice.title);
                item.put("remind", notice.remind);
                item.put("remind_ver", notice.remindVer);
                list.add(item);
            }
            return LocalServer.Reply.ok(Map.of("list", List.of(Map.of("type_label", "Notices", "list", list))));
        });
        server.register("notice/getAuthKey", request -> {
            JsonObject body = request.json();
            String uid = body.has("game_uid") ? body.get("game_uid").getAsString() : "";
            String appId = body.has("auth_appid") ? body.get("auth_appid").getAsString() : "";
            if (uid.isEmpty()) {
                return LocalServer.Reply.fail(-100, "not logged in");
            }
            if (appId.isEmpty()) {
                return LocalServer.Reply.fail(-1, "missing auth_appid");
            }
            String source = request.headers.getOrDefault("x-rpc-app_id", "") + "|" + appId + "|" + uid
                    + "|" + (body.has("region") ? body.get("region").getAsString() : "");
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("authkey", Base64.getUrlEncoder().withoutPadding().encodeToString(digest));
            data.put("authkey_ver", 1);
            data.put("sign_type", 2);
            return LocalServer.Reply.ok(data);
        });
    }

    /** The notice page: the notices, for the player when logged in (login_need=2), with the page's close link. */
    private static LocalServer.Reply page(LocalServer.Request request) {
        StringBuilder html = new StringBuilder("<html><head><title>Notices</title></head><body>\n<h1>Notices</h1>\n");
        String uid = request.query.getOrDefault("uid", "");
        if ("2".equals(request.query.get("login_need")) && !uid.isEmpty()) {
            html.append("<p>For player ").append(escape(uid)).append("</p>\n");
        }
        for (Notice notice : NOTICES) {
            html.append("<p>").append(escape(notice.title)).append(notice.remind == 1 ? " (new)" : "").append("</p>\n");
        }
        html.append("<a href=\"uniwebview://close\">Close</a>\n</body></html>\n");
        return LocalServer.Reply.page(html.toString());
    }

    private static String missing(Map<String, String> query, String... names) {
        for (String name : names) {
            if (query.getOrDefault(name, "").isEmpty()) {
                return name;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
