/*
 * Handles WeChat callbacks through the ShareSDK handler activity. A message request from WeChat
 * brings the host app forward through its launch intent. A message shown from WeChat that carries
 * a WXAppExtendObject displays that object's extInfo in a short toast.
 */
package com.torvinor.module.share.wxapi;

import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

    public void onGetMessageFromWXReq(WXMediaMessage message) {
        if (null != message && null != message.wxminiprogram_ext_msg) {
            Log.e("WWW", " WXEntryActivity onGetMessageFromWXReq ===> " + message.wxminiprogram_ext_msg);
        }
        if (null != message) {
            // Any non-null message, with or without mini-program extras, relaunches the host app's
            // launch activity.
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        }
    }

    public void onShowMessageFromWXReq(WXMediaMessage message) {
        if (null != message && null != message.mediaObject && message.mediaObject instanceof WXAppExtendObject){
            Toast.makeText(this, ((WXAppExtendObject)message.mediaObject).extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
