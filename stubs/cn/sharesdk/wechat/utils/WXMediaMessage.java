/*
 * Stand-in for the WeChat message that ShareSDK hands to the app (not served here).
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    /** The extra message a WeChat mini program sends along. */
    public String wxminiprogram_ext_msg;
    /** The message's payload, such as a WXAppExtendObject. */
    public Object mediaObject;
}
