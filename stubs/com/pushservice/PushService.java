/*
 * Stand-in for the remote push service and its client library (the vendor's service is not
 * here): a device registers and gets a token; the service keeps, per token, the alias and the
 * tags that remote pushes are aimed at. Kept in memory.
 */
package com.pushservice;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PushService {
    private static final Map<String, String> ALIASES = new HashMap<>();
    private static final Map<String, Set<String>> TAGS = new HashMap<>();

    private PushService() {
    }

    /** Registers this device with the service; the token names it from then on. */
    public static synchronized String register() {
        String token = UUID.randomUUID().toString();
        TAGS.put(token, new LinkedHashSet<>());
        return token;
    }

    public static synchronized void bindAlias(String token, String alias) {
        if (alias == null) {
            ALIASES.remove(token);
        } else {
            ALIASES.put(token, alias);
        }
    }

    public static synchronized String alias(String token) {
        return ALIASES.get(token);
    }

    /** Replaces the device's tags. */
    public static synchronized void setTags(String token, Set<String> tags) {
        TAGS.put(token, new LinkedHashSet<>(tags));
    }

    public static synchronized Set<String> tags(String token) {
        Set<String> tags = TAGS.get(token);
        return tags == null ? Collections.emptySet() : new LinkedHashSet<>(tags);
    }
}
