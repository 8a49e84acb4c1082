/*
 * Stand-in for ShareSDK's WeChat entry activity (not served here). WeChat starts the app's
 * WXEntryActivity with its request in the intent; this reads it and hands it on: extra
 * "wx_request" "show" to onShowMessageFromWXReq, anything else to onGetMessageFromWXReq, with a
 * message built from the extras "wx_ext_msg" (mini program message) and "wx_ext_info" (an
 * app-extend payload). Then the activity closes.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        WXMediaMessage message = null;
        if (intent.hasExtra("wx_ext_msg") || intent.hasExtra("wx_ext_info")) {
            message = new WXMediaMessage();
            message.wxminiprogram_ext_msg = intent.getStringExtra("wx_ext_msg");
            if (intent.hasExtra("wx_ext_info")) {
                WXAppExtendObject app = new WXAppExtendObject();
                app.extInfo = intent.getStringExtra("wx_ext_info");
                message.mediaObject = app;
            }
        }
        if ("show".equals(intent.getStringExtra("wx_request"))) {
            onShowMessageFromWXReq(message);
        } else {
            onGetMessageFromWXReq(message);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage message) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage message) {
    }
}
