package com.torvinor.support.basewebview.js.notifyevent

/** An event that the SDK sends a page (JsBridge.callGameJS), as JSON with its name in "event". */
abstract class JsNotifyEvent(val event: String)

/** The gamepad's state changed. */
class JoyPadNotifyEvent(val enable: Boolean, val type: Int, val exchange: Boolean) : JsNotifyEvent("joypad_config")

/** The page is about to be shown. */
class WebViewWillAppearEvent : JsNotifyEvent("webview_will_appear")
