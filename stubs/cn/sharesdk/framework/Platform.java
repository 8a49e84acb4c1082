/*
 * Stand-in for a ShareSDK platform (not served here). It hands the share to the platform's app
 * by intent (see ShareHandOff) and tells the listener: complete once the app has taken it,
 * cancel when the game is not in front to hand it over, error when the app cannot take it.
 */
package cn.sharesdk.framework;

import com.mob.MobSDK;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Platform {
    public static final int ACTION_SHARE = 9;

    /** The app each platform shares through. */
    private static final Map<String, String> PACKAGES = new HashMap<>();

    static {
        PACKAGES.put("SinaWeibo", "com.sina.weibo");
        PACKAGES.put("QQ", "com.tencent.mobileqq");
        PACKAGES.put("Wechat", "com.tencent.mm");
        PACKAGES.put("Twitter", "com.twitter.android");
        PACKAGES.put("KakaoStory", "com.kakao.story");
        PACKAGES.put("QZone", "com.qzone");
        PACKAGES.put("WechatMoments", "com.tencent.mm");
        PACKAGES.put("Facebook", "com.facebook.katana");
        PACKAGES.put("Instagram", "com.instagram.android");
        PACKAGES.put("WhatsApp", "com.whatsapp");
        PACKAGES.put("FacebookMessenger", "com.facebook.orca");
    }

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public boolean isClientValid() {
        return ShareHandOff.isInstalled(MobSDK.getContext(), PACKAGES.get(name));
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        String text = params.url == null ? params.text : (params.text == null ? "" : params.text + "\n") + params.url;
        try {
            boolean handed = ShareHandOff.send(MobSDK.getResumedActivity(), PACKAGES.get(name), null,
                    params.title, text,
                    params.imagePath == null ? Collections.emptyList() : Collections.singletonList(params.imagePath));
            if (listener == null) {
                return;
            }
            if (handed) {
                listener.onComplete(this, ACTION_SHARE, new HashMap<>());
            } else {
                listener.onCancel(this, ACTION_SHARE);
            }
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, e);
            }
        }
    }

    public static class ShareParams {
        String title;
        String text;
        String imagePath;
        String url;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        /** A local file, or a remote image's address. */
        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
