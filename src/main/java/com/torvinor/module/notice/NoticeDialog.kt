/*
 * Shows an announcement web page inside a dialog and keeps the page invisible until it has
 * finished loading and reported enough progress, then reveals it with a short fade and scale. A
 * runnable posted on the main handler drives loading through three steps: it shows a progress
 * indicator, checks readiness after a wait, and finally gives up with a failure callback and a
 * dismiss. The web client, the chrome client's progress callback and reshow() all update the
 * shared flags isPageFinished, isProgressFinish, isError and step. Whichever of them first sees
 * both readiness flags set calls startAni(). Prefixed links and registered JS bridges let the page
 * close the dialog, send report requests and change red-point state. On detach the bridges are
 * unregistered and the web view is destroyed.
 */
package com.torvinor.module.notice

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.InputDevice
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.torvinor.framework.TorviNor
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.notice.h5log.NoticeH5Log
import com.torvinor.module.notice.js.AnnounceImportantRedPointBridge
import com.torvinor.module.notice.js.AnnounceRedPointBridge
import com.torvinor.module.notice.js.AnnounceReqBridge
import com.torvinor.module.notice.js.CloseBridge
import com.torvinor.module.notice.js.ConsumeRedPointBridge
import com.torvinor.module.notice.js.PushAnnListBridge
import com.torvinor.module.notice.utils.NetUtils
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.module.notice.view.ExWebView
import com.torvinor.support.basewebview.WebViewChromeClient
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import com.torvinor.support.basewebview.joypad.JoyPadConfig
import com.torvinor.support.basewebview.js.JsBridge
import com.torvinor.support.basewebview.js.JsFactory
import com.torvinor.support.basewebview.js.notifyevent.JoyPadNotifyEvent
import com.torvinor.support.basewebview.js.notifyevent.WebViewWillAppearEvent
import com.torvinor.support.basewebview.track.FPSTimer
import com.torvinor.support.basewebview.track.WebViewTracker
import com.torvinor.support.constants.ComboConfigKeys
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.RSAUtils
import com.landaRen.support.view.WebViewManager
import com.landaren.combo.MHYCombo
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.INoticeModule
import com.landaren.combo.net.CommonCallback
import com.landaren.combo.net.NetClient
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.platform.utilities.LogRetentionHelper

import java.util.HashMap

import org.json.JSONObject

/**
 * With isShow false the page loads hidden, and startAni() does nothing until reshow() sets the
 * flag. invokeCallback receives -1 on load errors and timeouts, and it receives
 * NoticeHandler.SUCCESS on a plain user close.
 */
class NoticeDialog(activity: Activity, private val url: String, private var isShow: Boolean = true, private val announcementParams: Map<String, String>?, private val eventHandler: INoticeModule.IAnnouncementHandler?,
                   private val invokeCallback: IInvokeCallback?): BaseDialog(activity) {
    companion object {
        /**
         * Timeline for a page that never becomes ready: the indicator appears at 500 ms and step
         * two is checked at 1500 ms. Step three then waits 15000 ms, so the failure fires about
         * 16.5 s after the page started.
         */
        private const val LONGEST_TIME = 15 * 1000L
        private const val LOADING_TIME = 500L
        private const val WAIT_TIME = 1000L
        private const val ANI_TIME = 300L
        private const val STEP_ONE = 1
        private const val STEP_TWO = 2
        private const val STEP_THREE = 3
        private const val ANNOUNCE_REQUEST = "announceRequest"
        private const val ANNOUNCE_RED_POINT = "announceRedPoint"
        private const val ANNOUNCE_IMPORTANT_RED_POINT = "announceImportantRedPoint"
        private const val CLOSE = "close"
        const val PUSH_ANN_LIST = "pushAnnList"
        const val CONSUME_RED_POINT = "consumeRedPoint"
        /**
         * Used by RSAUtils.encryptByPublicKey in init to encrypt the app and account JSON that is
         * stored in the announcement cookie.
         */
        private const val PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArzCajZY2W4+t+96j9JM6\nos6RtMTappWyuE3Wc3OWE2mmsZA/fiKL2WGPAv+qhb25fzjQNGoxpziTF19KQp8u\nclL1/PhW/ofGdg2x81z/vxppvlMrrHweouY+wCOwl43LCCYDuf+4T1y2Q50oNf15\nBCTxbDQXh4xeH3uDwju8iAk6SLNZ4WPbCqx1FZfI+VZgLq6XB2HXa+M0ANBPTpMA\nUMxE+i8HjI/4l4L/GK5l+Fqq3oNx1ZxgwvEg3D77PMsCd1XmtX7C8U7vTPOGWDkq\n7XAmtDVRQp5RGw9EVvX5wGCf4DSrLhWZqQYrG85UvxSHUn+XnGeEljOfO150LLsT\newIDAQAB"
    }

    lateinit var webView: ExWebView
    /**
     * These flags hold a red-point dismissal that the page reported while the dialog was hidden,
     * and reshow() replays it once the dialog is visible.
     */
    var isRedPointDismissed = false
    var isImportantRedPointDismissed = false
    /**
     * Set at the end of startAni(), so the reveal animation runs at most once per dialog.
     */
    var isAniShow = false

    /**
     * Every loading-step runnable is posted on this main-looper handler and removed from it again.
     */
    val mMainHandler = Handler(Looper.getMainLooper())
    /**
     * Stored as a field so that onStop() can unsubscribe the same lambda instance that init
     * subscribed.
     */
    private val mOnJoyPadConfigChange = {
        notifyWebJoyPadConfig()
    }

    /**
     * Holds the previous focus state, so onWindowFocusChanged can tell a real regain of focus
     * (false to true) from a repeated true.
     */
    private var lastFocus: Boolean = true

    /**
     * Set in onPageFinished and read by the loading runnable, progressFinish() and reshow().
     */
    @Volatile
    private var isPageFinished = false
    @Volatile
    var isProgressFinish = false
    private val callback: Runnable
    @Volatile
    private var step = 0
    /**
     * Report URLs the page asked to send while the dialog was not showing; reshow() sends them and
     * then clears the list.
     */
    val cacheReportUrlFromH5 = mutableListOf<String>()
    val launchWebViewID = WebViewTracker.generateWebViewId()
    private var webViewTrackType = 1

    /**
     * Makes handleUserClose act only once, even if both the close link and the back key trigger
     * it.
     */
    private var closeCallbackFired = false

    /**
     * Selects the close-takeover path for one specific game id; for other games, closing goes
     * through invokeCallback instead.
     */
    private fun isAbcCloseTakeoverEnabled(): Boolean {
        return SDKInfo.game() == "abc"
    }

    /**
     * Fires the close event (unless the caller already sent it) and then tells NoticeHandler that
     * the user closed the announcement. Example: a close link sends onEvent itself and passes
     * eventSent=true, so the event goes out only once.
     */
    private fun handleUserClose(reason: String, eventSent: Boolean = false) {
        ComboLog.d("NoticeDialog.handleUserClose reason=$reason, closeCallbackFired=$closeCallbackFired, dialogInvokeCallback=${invokeCallback != null}, eventHandler=${eventHandler != null}, game=${SDKInfo.game()}")
        if (closeCallbackFired) {
            return
        }
        closeCallbackFired = true
        if (!eventSent) {
            eventHandler?.onEvent(BaseWebClient.URL_KEY + CLOSE)
        }
        NoticeHandler.instance.notifyAnnouncementClosedByUser(reason)
    }
    private val webClient = object : BaseWebClient() {
        // The last URL whose start was handled; a repeated start for the same URL is ignored.
        var currentUrl : String? = null
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            ComboLog.d("onPageStarted:$url")
            HashMap<String,String?>().also {
                it["url"] = url
                WebviewH5Log.h5Report("webview_client_callback_page_started" , WebviewType.WEBVIEW_TYPE_NOTICE.webviewType , it , WebviewType.WEBVIEW_TYPE_NOTICE)
            }
            // Returning early here stops a repeated start for the same page from resetting the
            // readiness flags and restarting the loading timer.
            if(url == currentUrl){
                return
            }
            ComboLog.d("onPageStarted1:$url")
            currentUrl = url
            isError = false
            isProgressFinish = false
            isPageFinished = false
            // Restarts the step chain: after 500 ms the runnable shows the progress indicator if
            // the page is still not ready.
            step = STEP_ONE
            super.onPageStarted(view, url, favicon)
            mMainHandler.removeCallbacks(callback)
            mMainHandler.postDelayed(callback, LOADING_TIME)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            ComboLog.d("onPageFinished:$url")
            HashMap<String,String?>().also {
                it["url"] = url
                WebviewH5Log.h5Report("webview_client_callback_page_finished", WebviewType.WEBVIEW_TYPE_NOTICE.webviewType , it , WebviewType.WEBVIEW_TYPE_NOTICE)
            }
            // An errored load must not reveal the page, push joypad config or record performance.
            if(isError){
                return
            }
            isPageFinished = true
            // During step two the pending runnable makes the readiness check itself, so the
            // indicator stays up until that check. In step one or step three the reveal happens at
            // once.
            if(step != STEP_TWO && isProgressFinish){
                mMainHandler.removeCallbacks(callback)
                startAni()
            }
            notifyWebJoyPadConfig()
            // The will-appear event is sent only when progress already reads 100; show() sends it
            // again when the dialog appears.
            if (view?.progress == 100) {
                notifyWebviewWillAppear()
            }

            WebViewTracker.performance(view,launchWebViewID,webViewTrackType)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            val url = request?.url?.toString()
            val available = NetUtils.isNetworkAvailable(view?.context)
            ComboLog.w("onReceivedError:${request?.url},${request?.isForMainFrame},$available")
            HashMap<String,String?>().also {
                it["error_url"] = request?.url?.toString()
                it["network_ava"] = available.toString()
                it["error_code"] = error?.errorCode.toString()
                it["error_description"] = error?.description?.toString()
                WebviewH5Log.h5Report("webview_client_callback_received_error", WebviewType.WEBVIEW_TYPE_NOTICE.webviewType , it , WebviewType.WEBVIEW_TYPE_NOTICE)
            }
            // with network up, only main-frame failures or failed core css/js bundles count as a load error
            if (available && (request == null || !request.isForMainFrame)) {
                // Example with the network up: a failed sub-resource ending in "vendors_a.js"
                // counts as an error, while one ending in ".png" or a css file without
                // "bundle_"/"vendors_" is ignored.
                if (url == null) {
                    return
                } else {
                    if (!url.endsWith("css") && !url.endsWith("js")) {
                        return
                    }
                    if (!url.contains("bundle_") && !url.contains("vendors_")) {
                        return
                    }
                }
            }
            // isError blocks later reveal and makes reshow() refuse. A hidden dialog keeps the
            // flag and stays alive; a showing one shows a toast and dismisses.
            isError = true
            invokeCallback?.callback(-1, "network error")
            if (isShowing) {
                NoticeUtils.showToast("combo_notice_auth_key_failed")
                mMainHandler.removeCallbacks(callback)
                dismiss()
            }

        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            ComboLog.d("shouldOverrideUrlLoading url :$url")
            HashMap<String,String?>().also {
                it["url"] = url
                WebviewH5Log.h5Report("webview_client_callback_should_override_url_loading", WebviewType.WEBVIEW_TYPE_NOTICE.webviewType , it , WebviewType.WEBVIEW_TYPE_NOTICE)
            }
            if (!TextUtils.isEmpty(url)) {
                // Every URL with this prefix goes to eventHandler first. That is why the takeover
                // close path passes eventSent=true.
                if (url!!.startsWith(URL_KEY)) {
                    eventHandler?.onEvent(url)
                    val uri = android.net.Uri.parse(url)
                    // The URI authority picks the action. Close and report requests are consumed
                    // here; a red-point link falls through to the default handling.
                    when (uri.authority) {
                        CLOSE -> {
                            if (isAbcCloseTakeoverEnabled()) {
                                handleUserClose("user close notice", eventSent = true)
                            } else {
                                invokeCallback?.callback(NoticeHandler.SUCCESS, "user close notice")
                                //点击关闭公告如果红点需要展示发通知
                                NoticeHandler.instance.checkRedPointText()
                            }
                            dismiss()
                            return true
                        }
                        "announce_req" -> {
                            // While showing, the report URL is requested at once. Otherwise it is
                            // cached, and reshow() later sends it with common headers and x-rpc-
                            // headers.
                            val report = uri.getQueryParameter("url")
                            if (isShowing() && report != null) {
                                NetClient.Builder().build().url(report).enqueue(CommonCallback.EMPTY)
                            } else {
                                if (!report.isNullOrEmpty()) {
                                    cacheReportUrlFromH5.add(report)
                                }
                            }
                            return true
                        }
                        "announcement_red_point" -> {
                            // The state query value is passed on as it is; a missing parameter
                            // gives null, which redPointChange treats as a request to show the
                            // point.
                            redPointChange(uri.getQueryParameter("state"))
                        }
                    }
                }
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        // Uses the same filter and failure handling as onReceivedError, keyed here on HTTP status
        // instead of a connection error.
        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            val url = request?.url?.toString()
            val available = NetUtils.isNetworkAvailable(view?.context)
            ComboLog.d("onReceivedHttpError:${request},${errorResponse}")
            HashMap<String,String?>().also {
                it["error_url"] = request?.url?.toString()
                it["network_ava"] = available.toString()
                it["error_code"] = errorResponse?.statusCode.toString()
                WebviewH5Log.h5Report("webview_client_callback_received_http_error", WebviewType.WEBVIEW_TYPE_NOTICE.webviewType , it , WebviewType.WEBVIEW_TYPE_NOTICE)
            }
            // with network up, only main-frame failures or failed core css/js bundles count as a load error
            if (available && (request == null || !request.isForMainFrame)) {
                if (url == null) {
                    return
                } else {
                    if (!url.endsWith("css") && !url.endsWith("js")) {
                        return
                    }
                    if (!url.contains("bundle_") && !url.contains("vendors_")) {
                        return
                    }
                }
            }
            isError = true
            invokeCallback?.callback(-1, "network error")
            if (isShowing) {
                NoticeUtils.showToast("combo_notice_auth_key_failed")
                mMainHandler.removeCallbacks(callback)
                dismiss()
            }
        }
    }
    /**
     * Started in show() and closed in dismiss(), to measure frame rate while the dialog is
     * visible.
     */
    var fpsTimer: FPSTimer? = null

    var noticeJsBridge: JsBridge? = null

    /**
     * Cookies are written and flushed before loadUrl, so the first page request already carries
     * the encrypted info cookie.
     */
    init {
        prepareWindow()
        val jsonObject  = JSONObject()
        jsonObject.put("app_id" , ConfigCenter.currentConfig().appId)
        jsonObject.put("channel_id" , SDKInfo.getChannelId())
        val loginData = MHYCombo.accountModule()?.loginData
        // Missing login data gives empty open_id and combo_token values instead of a failure.
        jsonObject.put("open_id" , loginData?.openId ?: "")
        jsonObject.put("combo_token" , loginData?.token ?: "")
        CookieManager.getInstance().setAcceptCookie(true)
        WebViewTracker.beforeWebViewClick(launchWebViewID, webViewTrackType)
        webView = ExWebView(activity.applicationContext,
            ExWebView.CLOSE_BUTTON, "", webClient)
        WebViewTracker.webViewCreated(launchWebViewID, webViewTrackType)
        fpsTimer = FPSTimer(webView.webView,launchWebViewID,webViewTrackType)
        webView.setBackgroundColor(Color.TRANSPARENT)
        // The view stays invisible until startAni(), so a half-loaded page is never shown.
        webView.visibility = View.INVISIBLE
        val frameParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        webView.layoutParams = frameParams
        setContentView(webView)
        val encryptedComboInfo  = RSAUtils.encryptByPublicKey(jsonObject.toString() , PUBLIC_KEY)
        // Remote web debugging is turned on only when the host app is built as debuggable.
        WebView.setWebContentsDebuggingEnabled((activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        // The "os" area uses a different cookie domain and also sets extra cookies from the
        // log-retention helper and the passport module.
        if (ConfigCenter.currentConfig().area == "os") {
            syncCookie(".overseas-notice.example", arrayOf("announcement_combo_info=$encryptedComboInfo"))
            LogRetentionHelper.setLrsagCookie(url)
            ComboInternal.passportPlatformOSInternal()?.setBoxAndRegionCookie(url)
            ComboInternal.passportPlatformOSInternal()?.setAgeGateCountryCookie(url)
        } else {
            syncCookie(".notice-portal.example", arrayOf("announcement_combo_info=$encryptedComboInfo"))
        }
        ComboLog.d("load url $url")
        webView.webView.loadUrl(this.url)
        val webViewChromeClient = WebViewChromeClient(SDKConfig.getInstance().activity , webView.webView, WebviewType.WEBVIEW_TYPE_NOTICE , WebviewType.WEBVIEW_TYPE_NOTICE.webviewType)
        // Progress counts as finished at 70% once the page has finished, or at 100% on its own.
        // Example: 80% before onPageFinished does nothing, while 100% calls progressFinish().
        webViewChromeClient.setProgressCallback{ view, newProgress ->
            ComboLog.d("onProgressChanged:$newProgress")
            when {
                newProgress >= 70 && isPageFinished -> {
                    progressFinish()
                }
                newProgress >= 100 -> {
                    if (!isProgressFinish) {
                        progressFinish()
                    }
                }
            }
        }
        // Full-screen video from the page is attached to this dialog's decor view.
        webViewChromeClient.setVideoShowParentView(window?.decorView as ViewGroup)
        webView.webView.webChromeClient = webViewChromeClient
        // The close button dismisses directly, with no close callback. The back action goes
        // through onBackPressed, which first navigates the page history.
        webView.setAction(object : ExWebView.Action{
            override fun onClose() {
                dismiss()
            }

            override fun onBack() {
                onBackPressed()
            }
        })


        // Each bridge is registered under a fixed name and removed again in onDetachedFromWindow.
        JsFactory.register(ANNOUNCE_REQUEST, AnnounceReqBridge(this, announcementParams))
        JsFactory.register(ANNOUNCE_RED_POINT, AnnounceRedPointBridge(this))
        JsFactory.register(ANNOUNCE_IMPORTANT_RED_POINT, AnnounceImportantRedPointBridge(this))
        JsFactory.register(CLOSE, CloseBridge(this))
        JsFactory.register(PUSH_ANN_LIST, PushAnnListBridge())
        JsFactory.register(CONSUME_RED_POINT, ConsumeRedPointBridge())
        noticeJsBridge = JsBridge(webView.webView,WebviewType.WEBVIEW_TYPE_NOTICE,WebviewType.WEBVIEW_TYPE_NOTICE.webviewType)
        // Exposes the bridge object to page script under a fixed interface name.
        webView.webView.addJavascriptInterface(noticeJsBridge!!, "MiHoYoSDKInvoke")
        setCanceledOnTouchOutside(false)
        hideSystemUI()
        JoyPadConfig.subscribeWebviewOnConfigChange(mOnJoyPadConfigChange)
        // Only sets the step here; the runnable is first posted by onPageStarted.
        step = STEP_ONE
        // loading steps: show progress, wait for the page, then give up after the longest time
        callback = Runnable {
            // Step one shows the progress indicator and schedules the step-two check after
            // WAIT_TIME.
            if (step == STEP_ONE) {
                ProgressViewUtils.show(window)
                step = STEP_TWO

                setCallback(WAIT_TIME)
            } else if (step == STEP_TWO) {
                // If both flags are set the page is revealed; otherwise step three waits the full
                // LONGEST_TIME before giving up.
                if (isPageFinished && isProgressFinish) {
                    startAni()
                } else {
                    step = STEP_THREE
                    setCallback(LONGEST_TIME)
                }
            } else if (step == STEP_THREE) {
                // A hidden dialog skips the toast, but it still reports the timeout, sends -1 to
                // the callback and dismisses.
                if (isShow) {
                    NoticeUtils.showToast("combo_notice_auth_key_failed")
                }
                val map : MutableMap<String,String> = mutableMapOf()
                map["notice_dialog_url"] = this.url
                map["dialog_is_show"] = isShow.toString()
                NoticeH5Log.h5Report("notice_webview_load_over_time", map)
                invokeCallback?.callback(-1, "open notice failed")
                ProgressViewUtils.hide(window)
                dismiss()
            }
        }
    }

    /**
     * Posts without removing earlier posts; the callers remove pending runnables first where they
     * need to.
     */
    private fun setCallback(time: Long) {
        mMainHandler.postDelayed(callback, time)
    }

    private var isError = false
    /**
     * Re-displays a preloaded dialog. An errored load is refused. The method then replays
     * red-point dismissals, sends cached reports with common headers plus one x-rpc- header per
     * announcement param (for example {"lang":"en"} gives "x-rpc-lang: en"), shows the dialog, and
     * reveals it if the page is already ready.
     */
    fun reshow() {
        if(isError){
            ComboLog.d("load cache login url failed")
            return
        }
        isShow = true
        if (isRedPointDismissed) {
            InvokeNotify.notify("notice_red_point","false")
        }
        if(isImportantRedPointDismissed){
            InvokeNotify.notify("notice_important_red_point","false")
        }
        if(cacheReportUrlFromH5.isNotEmpty()){
            cacheReportUrlFromH5.forEach {
                NetClient.Builder().build().url(it)
                    .withRequestConfig { builder: OkHttpRequestBuilder ->
                        ComboNetClient.fullCommonHeader(builder)
                        announcementParams?.run {
                            for ((key,value) in this){
                                builder.header("x-rpc-$key",value)
                            }
                        }
                        builder
                    }
                    .enqueue(CommonCallback.EMPTY)
            }
            cacheReportUrlFromH5.clear()
        }
        show()
        if (isPageFinished && isProgressFinish) {
            startAni()
        }
    }

    /**
     * Does nothing for a destroyed or finishing activity. The window is shown with
     * FLAG_NOT_FOCUSABLE, which is cleared only after hideSystemUI() runs.
     */
    override fun show() {
        window?.run {
            if (decorView != null) {
                if (activity.isDestroyed || activity.isFinishing) {
                    return
                }
                addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                super.show()
                hideSystemUI()
                clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                fpsTimer?.startTimer()
                notifyWebJoyPadConfig()
                notifyWebviewWillAppear()
                ComboInternal.waterMarkModuleInternal()?.coverWaterMark(this)
            }
        }
    }

    /**
     * Observers get the before-hide notice before the window goes away; the frame timer stops
     * after that.
     */
    override fun dismiss() {
        InvokeNotify.notify("before_hide_notice", "")
        super.dismiss()
        fpsTimer?.closeTimer()
    }

    /**
     * The guards mean a hidden or already visible dialog does nothing. Once past them, pending
     * steps are cancelled and the indicator is hidden even if the animation already ran.
     */
    fun startAni() {
        ComboLog.d("startAni")
        if (!isShow) {
            return
        }
        if (webView.visibility == View.VISIBLE) {
            return
        }
        mMainHandler.removeCallbacks(callback)
        ProgressViewUtils.hide(window)
        if (this.isAniShow) {
            return
        }
        if (NoticeModule.announcementShowWithoutAnimator) {
            webView.visibility = View.VISIBLE
        } else {
            // The page fades from 0 to 1 alpha and grows from 90% to full size over 300 ms. It is
            // made visible at animation start, so its first frame is at alpha 0.
            val alpha: ObjectAnimator = ObjectAnimator.ofFloat(webView, "alpha", 0.0f, 1.0f)
            val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(webView, "scaleX", 0.9f, 1.0f)
            val scaleY: ObjectAnimator = ObjectAnimator.ofFloat(webView, "scaleY", 0.9f, 1.0f)
            val set = AnimatorSet()
            set.duration = ANI_TIME
            set.playTogether(alpha, scaleX, scaleY)
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    webView.visibility = View.VISIBLE
                }
            })
            set.start()
        }
        isAniShow = true
    }

    private fun notifyWebJoyPadConfig() {
        // The config key only disables the feature when it reads "false", so a missing key leaves
        // it on. Nothing is sent until the dialog is showing and the page has finished.
        if (JoyPadConfig.getJoyPadComboEnable() && ConfigCenter.prodConfig().config[ComboConfigKeys.ENABLE_NOTICE_JOYPAD]?.toString() != "false") {
            if (isShowing && isPageFinished) {
                LogUtils.i("enable_joypad_control on NoticeDialog notify joypad config: "
                        + "joyPadEnable: " + JoyPadConfig.getJoyPadEnable() + ", "
                        + "joyPadType: " + JoyPadConfig.getJoyPadType() + ", "
                        + "joyPadExchange: " + JoyPadConfig.getJoyPadExchange() + ", "
                        + "joyPadCloseButtonType: " + JoyPadConfig.getJoyPadCloseButtonType() + ", "
                        + "joyPadCloseEnable: " + JoyPadConfig.getJoyPadCloseEnable())
                noticeJsBridge?.callGameJS(JoyPadNotifyEvent(JoyPadConfig.getJoyPadEnable(),
                        JoyPadConfig.getJoyPadType(), JoyPadConfig.getJoyPadExchange()))
                // Moves focus to the web view so that gamepad input reaches the page after the
                // config push.
                webView.requestFocus()
            }
        }
    }

    private fun notifyWebviewWillAppear() {
        if (isShowing && isPageFinished) {
            try {
                // Failures while calling into the page are caught and printed, so the show path is
                // not interrupted.
                noticeJsBridge?.callGameJS(WebViewWillAppearEvent())
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            notifyWebJoyPadConfig()
        }
        // On a real regain of focus, and only when the dialog belongs to the SDK's current
        // activity, focus is forwarded to that activity unless TorviNor.fixResumeUnity() returns
        // true.
        if (hasFocus && !lastFocus && activity == SDKConfig.getInstance().activity) {
            if (!TorviNor.fixResumeUnity()) {
                activity.onWindowFocusChanged(true)
            }
        }
        lastFocus = hasFocus
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Gamepad key-ups are consumed here so they never reach the dialog's default key handling.
        return if ((event.source and InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
            true
        } else super.onKeyUp(keyCode, event)
    }

    override fun onBackPressed() {
        val canGoBack = webView.webView.canGoBack()
        ComboLog.d("NoticeDialog.onBackPressed canGoBack=$canGoBack, game=${SDKInfo.game()}")
        // Back first walks the page history; only at the first page does it close the dialog,
        // running the takeover close for that one game.
        if (canGoBack) {
            webView.hideCover()
            webView.webView.goBack()
        } else {
            if (isAbcCloseTakeoverEnabled()) {
                handleUserClose("user close notice by back")
            }
            super.onBackPressed()
        }
    }

    /**
     * Cleanup runs here and not in dismiss(), so a dialog kept hidden for reshow() keeps its
     * bridges and web view until it leaves its window.
     */
    override fun onDetachedFromWindow() {
        ProgressViewUtils.hide(window)
        super.onDetachedFromWindow()
        mMainHandler.removeCallbacks(callback)

        if(NoticeHandler.instance.dialogCache.keys.contains(this)){
            NoticeHandler.instance.dialogCache.remove(this)
        }
        JsFactory.remove(ANNOUNCE_REQUEST)
        JsFactory.remove(ANNOUNCE_RED_POINT)
        JsFactory.remove(ANNOUNCE_IMPORTANT_RED_POINT)
        JsFactory.remove(CLOSE)
        JsFactory.remove(PUSH_ANN_LIST)
        JsFactory.remove(CONSUME_RED_POINT)
        // After the bridges are removed, the progress bar is cleared and a close notice is sent
        // before the web view is destroyed. Announcement listeners are told last.
        ProgressViewUtils.clearWinProgressBar()
        InvokeNotify.notify("uniwebview", "uniwebview://close")

        WebViewManager.getInstance().onDestroy(webView.webView)

        for (event in NoticeModule.onAnnouncementEvents) {
            event.onClose()
        }
    }

    /**
     * Mirrors onPageFinished: whichever of the two readiness signals arrives second reveals the
     * page, unless step two's runnable is pending.
     */
    private fun progressFinish(){
        isProgressFinish = true
        if(step != STEP_TWO && isPageFinished){
            mMainHandler.removeCallbacks(callback)
            startAni()
        }
    }

    /**
     * "false" clears the point at once while showing, or is remembered for reshow() while hidden.
     * Any other value, null included, shows the point. Each call is logged with the dialog state.
     */
    fun redPointChange(state: String?){
        if ("false" == state) {
            if (isShowing) {
                InvokeNotify.notify("notice_red_point", "false")
            } else {
                isRedPointDismissed = true
            }
        } else {
            InvokeNotify.notify("notice_red_point", "true")
        }
        val map : MutableMap<String,String?> = mutableMapOf()
        map["notice_dialog_url"] = this.url
        map["dialog_is_showing"] = this.isShowing.toString()
        map["dialog_is_dismiss_red_point"] = this.isRedPointDismissed.toString()
        map["dialog_red_point_change_state"] = state
        NoticeH5Log.h5Report("notice_red_point_change", map)
    }

    /**
     * Same rules as redPointChange, applied to the important red point and its own dismissal flag.
     */
    fun importantRedPointStateChange(state: String?){
        if ("false" == state) {
            if (isShowing) {
                InvokeNotify.notify("notice_important_red_point", "false")
            } else {
                isImportantRedPointDismissed = true
            }
        } else {
            InvokeNotify.notify("notice_important_red_point", "true")
        }
        val map : MutableMap<String,String?> = mutableMapOf()
        map["notice_dialog_url"] = this.url
        map["dialog_is_showing"] = this.isShowing.toString()
        map["dialog_is_dismiss_important_red_point"] = this.isImportantRedPointDismissed.toString()
        map["dialog_important_red_point_change_state"] = state
        NoticeH5Log.h5Report("notice_important_red_point_change", map)
    }


    private fun syncCookie(url: String, cookieList: Array<String>?) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // A null or empty list writes nothing, but the cookie store is still flushed.
        if (cookieList != null && cookieList.isNotEmpty()) {
            for (cookie in cookieList) {
                cookieManager.setCookie(url, cookie)
            }
        }
        cookieManager.flush()
    }

    /**
     * Removes the watermark that show() added and drops the joypad subscription made in init.
     */
    override fun onStop() {
        super.onStop()
        window?.also {
            ComboInternal.waterMarkModuleInternal()?.removeWaterMark(it)
        }
        JoyPadConfig.unsubscribeWebviewOnConfigChange(mOnJoyPadConfigChange)
    }
}
