/*
 * Stand-in for ShareSDK's entry point (not served here): registers the platforms named by
 * their dev infos and hands them out by name.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    /** Each dev info names its platform under "Name". */
    public static synchronized void setPlatformDevInfos(List<? extends Map<String, ?>> devInfos) {
        PLATFORMS.clear();
        for (Map<String, ?> devInfo : devInfos) {
            String name = String.valueOf(devInfo.get("Name"));
            PLATFORMS.put(name, new Platform(name));
        }
    }

    /** The registered platform of that name, or null. */
    public static synchronized Platform getPlatform(String name) {
        return PLATFORMS.get(name);
    }
}
