/*
 * Stand-in for WeChat's app-extend payload (not served here): the info an app message carries.
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
    public String extInfo;
}
