/*
 * Stand-in for the UGC servers' agreement endpoints (the maker's servers are not here): whether
 * the user of a UGC token has agreed to the community agreement, and the user's approval. A
 * token is the user's whose uid comes with it first; an empty token, or one that comes with
 * another uid, is refused as invalid. The agreed state is kept per token.
 */
package com.torvinor.server;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class UgcEndpoints implements LocalServer.Endpoints {
    private static final int TOKEN_INVALID = -1000433;

    private final Map<String, String> owners = new ConcurrentHashMap<>();
    private final Set<String> agreed = ConcurrentHashMap.newKeySet();

    @Override
    public void register(LocalServer server) {
        server.register("ugc_gateway/v1/bbs/agreement/status", request -> {
            String token = token(request);
            return token == null ? invalid() : LocalServer.Reply.ok(Map.of("is_agree", agreed.contains(token)));
        });
        server.register("ugc_gateway/v1/bbs/agreement/approve", request -> {
            String token = token(request);
            if (token == null) {
                return invalid();
            }
            agreed.add(token);
            return LocalServer.Reply.ok(Map.of("is_agree", true));
        });
    }

    /** The request's token (header x-rpc-ugc_<game>_token) when it is valid for its uid, else null. */
    private String token(LocalServer.Request request) {
        String uid = request.headers.getOrDefault("x-rpc-ugc_login_uid", "");
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            String name = header.getKey();
            if (name.startsWith("x-rpc-ugc_") && name.endsWith("_token") && !header.getValue().isEmpty()) {
                return owners.computeIfAbsent(header.getValue(), token -> uid).equals(uid) ? header.getValue() : null;
            }
        }
        return null;
    }

    private static LocalServer.Reply invalid() {
        return LocalServer.Reply.fail(TOKEN_INVALID, "ugc token invalid");
    }
}
