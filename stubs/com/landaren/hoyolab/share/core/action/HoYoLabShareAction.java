/*
 * Stand-in for the community share SDK's share action (not served here). It hands the post to
 * the community app by intent (cn.sharesdk.framework.ShareHandOff; kind and post id as the
 * extras "share_type" and "post_id") and tells the listener: start and success once the app has
 * taken it, cancel when there is no activity to hand it from, error when the app cannot take it.
 */
package com.landaren.hoyolab.share.core.action;

import android.app.Activity;

import com.landaren.hoyolab.share.common.bean.ContentBean;
import com.landaren.hoyolab.share.common.bean.ShareType;
import com.landaren.hoyolab.share.core.listener.HoYoShareStatusListener;

import cn.sharesdk.framework.ShareHandOff;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HoYoLabShareAction {
    public static final int ERROR_CANNOT_SHARE = -1;
    private static final String APP = "com.landaren.hoyolab";

    private final Activity activity;
    private final Map<String, String> extras = new HashMap<>();
    private String title;
    private ContentBean content = new ContentBean("", Collections.emptyList());

    public HoYoLabShareAction(Activity activity) {
        this.activity = activity;
        extras.put("share_type", ShareType.MIX.name());
    }

    public HoYoLabShareAction setShareType(ShareType type) {
        extras.put("share_type", type.name());
        return this;
    }

    public HoYoLabShareAction setTitle(String title) {
        this.title = title;
        return this;
    }

    public HoYoLabShareAction setContent(ContentBean content) {
        this.content = content;
        return this;
    }

    public HoYoLabShareAction setPostId(String postId) {
        extras.put("post_id", postId);
        return this;
    }

    public void share(HoYoShareStatusListener listener) {
        try {
            if (ShareHandOff.send(activity, APP, extras, title, content.getText(), content.getImg())) {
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
