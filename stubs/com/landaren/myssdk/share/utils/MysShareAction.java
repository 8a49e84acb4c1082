/*
 * Stand-in for the other community share SDK's share action (not served here). Like
 * HoYoLabShareAction, it hands the post (kind "MIX", "PIC" or "COMMENT") to its community app
 * by intent and tells the listener: start and success once taken, cancel when there is no
 * activity to hand it from, error when the app cannot take it.
 */
package com.landaren.myssdk.share.utils;

import android.app.Activity;

import cn.sharesdk.framework.ShareHandOff;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MysShareAction {
    public static final int ERROR_CANNOT_SHARE = -1;
    private static final String APP = "com.landaren.hyperion";

    private final Activity activity;
    private final Map<String, String> extras = new HashMap<>();
    private String title;
    private String text;
    private List<String> images = Collections.emptyList();

    public MysShareAction(Activity activity, String shareType) {
        this.activity = activity;
        extras.put("share_type", shareType);
    }

    public MysShareAction setTitle(String title) {
        this.title = title;
        return this;
    }

    public MysShareAction setText(String text) {
        this.text = text;
        return this;
    }

    public MysShareAction setImages(List<String> images) {
        this.images = images;
        return this;
    }

    public MysShareAction setPostId(String postId) {
        extras.put("post_id", postId);
        return this;
    }

    public void share(MysShareStatusListener listener) {
        try {
            if (ShareHandOff.send(activity, APP, extras, title, text, images)) {
                listener.onShareStart();
                listener.onShareSuccess();
            } else {
                listener.onShareCancel();
            }
        } catch (RuntimeException e) {
            listener.onShareError(ERROR_CANNOT_SHARE);
        }
    }
}
