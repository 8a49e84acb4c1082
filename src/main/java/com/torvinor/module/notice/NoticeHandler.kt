/*
 * Manages announcement web pages. It holds the base announcement URL, builds per-player URLs from
 * it, preloads pages into the WebViewManager cache, and creates, reuses and shows NoticeDialog
 * instances. One shared instance keeps mutable state between calls: the URL and auth_appid, game
 * overrides, the pending open callback, a hidden login dialog and the needShowPopNotice flag. A
 * usual order is attachBaseContext or initUrl, then setServerId to preload, then hasPopNotice to
 * ask the server about a login pop-up, then showPopNotice or open to display it. Logged-out
 * red-point state is merged from server lists and web consumption, kept in preferences per
 * environment and server, and pushed out as InvokeNotify events.
 */
package com.torvinor.module.notice

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.WebView
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.entity.AnnEntity
import com.torvinor.module.notice.entity.AnnListModel
import com.torvinor.module.notice.entity.AnnListResponseEntity
import com.torvinor.module.notice.entity.AnnModel
import com.torvinor.module.notice.entity.CheckEntity
import com.torvinor.module.notice.entity.GetAuthKeyEntity
import com.torvinor.module.notice.entity.NoticeRedPointTextNotifyData
import com.torvinor.module.notice.h5log.NoticeH5Log
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.module.platform.data.SDKData
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.view.WebViewManager
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.INoticeModule
import com.landaren.platform.utilities.JsonHelper
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap

/**
 * 公告处理
 */
class NoticeHandler private constructor() {
    /**
     * SUCCESS is the code handed to IInvokeCallback when a notice closes; instance is the single
     * object created in Holder, and every caller goes through it.
     */
    companion object {
        val SUCCESS = 0
        val instance = Holder.holder
    }

    /**
     * Base announcement URL; every per-player URL is derived from it by getUrl, and most entry
     * points stop early while it is null or empty.
     */
    private var url: String? = ""
    /**
     * Filled from the auth_appid query of a URL passed to initUrl, and only with a non-empty
     * value; while it is empty checkPopNotice sends no request.
     */
    private var authAppid = ""
    /**
     * Overrides set by setGameConfig; an empty value makes sdkGame and sdkGameBiz fall back to
     * ComboInternal.info().
     */
    private var game = ""
    private var gameBiz = ""
    /**
     * Cleared before a fresh preload in clearAuthKey and before the server check in hasPopNotice.
     */
    var cacheAuthKeyMap = hashMapOf<String, GetAuthKeyEntity>()
    /**
     * Callback of the last accepted open; it is answered at most once with SUCCESS by either close
     * path and then set to null, so a second close does not call it again.
     */
    private var iInvokeCallback: IInvokeCallback? = null
    /**
     * Hidden dialog built by cacheLoginUrl or showPopNotice; open or showPopNotice shows it and
     * then sets this to null, so one preload is shown only once.
     */
    private var loginCacheDialog: NoticeDialog? = null

    /**
     * 是否需要弹登录公告
     */
    private var needShowPopNotice = false
    /**
     * Every dialog made by startUrl, mapped to true when shown and false when kept hidden;
     * closeNotice dismisses all keys, hidden ones included.
     */
    var dialogCache = ConcurrentHashMap<NoticeDialog, Boolean>()

    /**
     * Lets showPopNotice move dialog creation and showing onto the main thread when it is called
     * from another thread.
     */
    val mMainHandler = Handler(Looper.getMainLooper())

    fun attachBaseContext(context: Context?) {
        // Loads a URL through NoticeUtils so the handler has one before initUrl is called.
        url = NoticeUtils.getAnnounceUrl(context)
    }

    fun setGameConfig(game : String, gameBiz : String) {
        this.game = game
        this.gameBiz = gameBiz
    }

    /**
     * The callback is answered before the dialogs are dismissed, so it fires even when no dialog
     * is cached.
     */
    fun closeNotice() {
        closeNoticeCallback()
        for (entry in dialogCache.entries) {
            entry.key.dismiss()
        }
    }

    private fun closeNoticeCallback() {
        iInvokeCallback?.callback(SUCCESS, "game close notice")
        iInvokeCallback = null
        // Refreshes the red-point text after a close; checkRedPointText returns at once unless its
        // config flag and login data are present.
        checkRedPointText()
    }

    /**
     * 用户关闭公告时回调并清理 iInvokeCallback
     */
    internal fun notifyAnnouncementClosedByUser(reason: String) {
        ComboLog.d("NoticeHandler.notifyAnnouncementClosedByUser reason=$reason, iInvokeCallback=${iInvokeCallback != null}")
        // Same steps as closeNoticeCallback, except that the callback gets the caller's reason.
        iInvokeCallback?.callback(SUCCESS, reason)
        iInvokeCallback = null
        checkRedPointText()
    }

    /**
     * 替换公告 url
     */
    fun initUrl(params: String?, isSave: Boolean = true) {
        // A null params leaves the current URL as it is, but the preload check below still runs.
        params?.let { s ->
            url = s
            // For a URL with auth_appid=abc, authAppid becomes "abc"; a missing or empty value
            // keeps the earlier one.
            NoticeUtils.getUriQuery(url, "auth_appid")?.let {
                if (!TextUtils.isEmpty(it)) {
                    authAppid = it
                }
            }
            // With isSave false the new URL is kept only in memory.
            if (isSave) {
                //保存 url
                NoticeUtils.saveAnnounceUrl(SDKConfig.getInstance().activity, url)
            }
        }

        //serverId 已设置时预加载，否则在 setServerId 时处理
        if(!TextUtils.isEmpty(ComboInternal.accountChannelInternal().serverId)) {
            // Preloading needs a server id; without one, setServerId does the preload later.
            cacheUnLoginUrl()
        }
    }

    /**
     * 清理 auth_key 并重新预加载
     */
    fun clearAuthKey() {
        // getUrl calls its callback at once, so the cleared map is followed by a preload of the
        // current URL before this returns.
        cacheAuthKeyMap.clear()
        getUrl {
            cache(it)
        }
    }

    fun setServerId(serverId: String?) {
        // The serverId argument is not used for this preload; cache checks the region through
        // NoticeUtils instead.
        if(!TextUtils.isEmpty(url)) {
            cacheUnLoginUrl()
        }
        // The config value goes through toString, so a missing key gives the text "null", and only
        // the exact text "true" turns on the logged-out list fetch.
        val enableLogoutRedPoint = ConfigCenter.prodConfig().config["enable_logout_ann_redpoint"].toString()
        if(enableLogoutRedPoint == "true") {
            // A null serverId becomes "", which must still equal gameData.serverId in
            // checkAnnListResponse for the reply to be used.
            fetchAnnListWithoutLogin(serverId?:"")
        }
    }

    private fun fetchAnnListWithoutLogin(serverId: String) {
        // Asks for the announcement list of one region without login data; the results feed only
        // the logged-out red point.
        val netClient = ComboNetClient.default().requestWithUrlId("getAnnList").withRequestConfig { builder ->
            builder.sortQueries(
                "game" to sdkGame(),
                "game_biz" to sdkGameBiz(),
                "lang" to NoticeModule.getLanguage(),
                "bundle_id" to NoticeUtils.getPackageName(),
                "channel_id" to SDKInfo.getChannelId().toString(),
                "platform" to "android",
                "region" to serverId,
            )
            // 海外包有年龄确认country参数
            val country = NoticeUtils.getAccountCountry()
            // The country query is sent only for overseas builds and only when a country is known.
            if (ConfigCenter.currentConfig().isOversea) {
                if (!country.isNullOrEmpty()) {
                    builder.query("country", country)
                }
            }
            ComboNetClient.fullCommonHeader(builder)
        }
        // Both outcomes end in checkAnnListResponse; a failure passes null, so the cached list
        // alone decides the red point.
        netClient.enqueue(object : ComboResponseCallback<AnnListResponseEntity>() {
            override fun onSuccess(result: AnnListResponseEntity?) {
                checkAnnListResponse(result, serverId)
            }

            override fun onFailure(code: Int, throwable: Throwable) {
                // 网络错误时降级到本地缓存逻辑
                checkAnnListResponse(null, serverId)
                ComboLog.w("getAnnList failed! code: $code msg: ${throwable.message}")
            }
        })
    }

    internal fun checkAnnListResponse(result: AnnListResponseEntity?, serverId: String, fromNoticeBridge: Boolean = false) {
        // A reply for a region other than the current gameData.serverId is dropped, for example
        // when the server changed while the request was in flight; no red-point event is sent
        // then.
        if(serverId != SDKData.getInstance().gameData.serverId) {
            ComboLog.w("getAnnList region not match!")
            NoticeH5Log.h5Report(tag = "check_ann_list", extra = mapOf("msg" to "server id not match", "from_bridge" to fromNoticeBridge, "server_id" to serverId))
            return
        }

        try {
            val annEntities = ArrayList<AnnEntity>()
            // Flattens the nested groups into one list and copies only annId, remind,
            // remindVersion and isConsumed.
            result?.annList?.forEach { entity ->
                entity.list?.forEach { annEntity ->
                    val ann = AnnEntity()
                    ann.annId = annEntity.annId
                    ann.remind = annEntity.remind
                    ann.remindVersion = annEntity.remindVersion
                    ann.isConsumed = annEntity.isConsumed
                    annEntities.add(ann)
                }
            }

            // The environment is part of the preference key, so each environment and server keeps
            // its own cached list.
            val env = SDKInfo.getEnvInfo().env.toString()
            // 读取本地缓存的公告列表
            val cacheAnnListModel = loadAnnList(serverId, env)
            // Holds only entries whose remind is 1; after a non-empty reply it replaces the cached
            // list as a whole.
            val newAnnListModel = AnnListModel(arrayListOf())
            var hasUnread = false
            // 获取接口中公告列表
            if(annEntities.isEmpty()) {
                // 接口公告列表为空时根据缓存公告列表判断是否有未读
                NoticeH5Log.h5Report(tag = "check_ann_list", extra = mapOf("msg" to "ann list empty", "from_bridge" to fromNoticeBridge, "server_id" to serverId))
                // An empty list, which includes a failed request, leaves the cache unchanged; the
                // point is on if any cached entry is unconsumed, and off when there is no cache.
                cacheAnnListModel?.annList?.forEach { cacheAnnModel ->
                    if (!cacheAnnModel.isConsumed) {
                        hasUnread = true
                        return@forEach
                    }
                }
                notifyLogoutRedPoint(hasUnread)
                return
            }
            // return@forEach skips just the current entry; the run block does not stop the loop.
            kotlin.run {
                annEntities.forEach { annEntity ->
                    // 只考虑红点提醒
                    if (annEntity.remind != 1) {
                        return@forEach
                    }
                    // Every kept entry starts unconsumed with the server's remind version.
                    val newAnnModel = AnnModel(annEntity.annId, annEntity.remindVersion, false)
                    // fromNoticeBridge 时以 h5 返回的消费状态为准
                    if(fromNoticeBridge) {
                        // On the bridge path the web page's consumed flag is used as it is and the
                        // cache is not consulted.
                        newAnnModel.isConsumed = annEntity.isConsumed
                    } else {
                        val cacheAnnModel = cacheAnnListModel?.annList?.find {
                            it.annId == newAnnModel.annId
                        }

                        // 若缓存公告版本号不小于新公告，则沿用旧公告的数据，否则新建
                        cacheAnnModel?.let {
                            // With a cached entry id 7, version 3, consumed: a server version of 3
                            // keeps it consumed, while version 4 makes a fresh unconsumed entry,
                            // so the point comes back; a server version of 2 keeps the cached
                            // version 3.
                            if (newAnnModel.remindVer <= cacheAnnModel.remindVer) {
                                newAnnModel.isConsumed = cacheAnnModel.isConsumed
                                newAnnModel.remindVer = cacheAnnModel.remindVer
                            }
                        }
                    }

                    if (!newAnnModel.isConsumed) {
                        hasUnread = true
                    }
                    newAnnListModel.annList?.add(newAnnModel)
                }
            }

            // Entries that the server no longer lists, or that have remind other than 1, disappear
            // from the cache here.
            saveAnnList(serverId, env, newAnnListModel)
            notifyLogoutRedPoint(hasUnread)
        } catch (e: Throwable) {
            // Any failure while parsing or storing is reported through NoticeH5Log, and no
            // red-point event is sent.
            e.printStackTrace()
            NoticeH5Log.h5Report(tag = "check_ann_list", extra = mapOf("error" to e.message))
        }
    }

    /**
     * web消费红点，修改缓存的消费状态
     */
    internal fun webConsumeRedPoint(annId: Int, remindVer: Int) {
        try {
            var hasUnread = false

            // Reads the list for the current server and environment, the same key that
            // checkAnnListResponse writes.
            var cacheAnnListModel = loadAnnList(SDKData.getInstance().gameData.serverId, SDKInfo.getEnvInfo().env.toString())
            // With no cached list, a single consumed entry is stored and hasUnread stays false.
            if(cacheAnnListModel?.annList.isNullOrEmpty()) {
                val newAnnModel = AnnModel(annId, remindVer, true)
                cacheAnnListModel = AnnListModel(arrayListOf(newAnnModel))
            } else {
                // An annId that is not cached is not added; the other entries still decide
                // hasUnread.
                cacheAnnListModel?.annList?.forEach {
                    if (it.annId == annId) {
                        it.isConsumed = true
                        it.remindVer = remindVer
                    }

                    if (!it.isConsumed) {
                        hasUnread = true
                    }
                }
            }

            cacheAnnListModel?.let {
                saveAnnList(SDKData.getInstance().gameData.serverId, SDKInfo.getEnvInfo().env.toString(), it)
            }
            notifyLogoutRedPoint(hasUnread)
        } catch (e: Throwable) {
            e.printStackTrace()
            NoticeH5Log.h5Report(tag = "web_consume_red_point", extra = mapOf("error" to e.message))
        }
    }

    private fun saveAnnList(serverId: String, env: String, annListModel: AnnListModel) {
        // Builds the key logout_ann_redpoint_<env>_<serverId>; for example, env prod and server s1
        // give logout_ann_redpoint_prod_s1.
        val key = StringBuilder()
            .append("logout_ann_redpoint")
            .append("_")
            .append(env)
            .append("_")
            .append(serverId)
        val annListModelStr = JsonHelper.toJSONString(annListModel)
        // The JSON text overwrites the list stored under the same key.
        PreferenceTools.saveString(ComboApplication.getContext(), key.toString(), annListModelStr)
    }

    private fun loadAnnList(serverId: String, env: String): AnnListModel? {
        // The key must match the one built in saveAnnList, or a saved list will not be found.
        val key = StringBuilder()
            .append("logout_ann_redpoint")
            .append("_")
            .append(env)
            .append("_")
            .append(serverId)

        val annListModelStr = PreferenceTools.getString(ComboApplication.getContext(), key.toString())
        // Callers handle a null model with safe calls, so a missing entry counts as no cache.
        return JsonHelper.fromJSON(annListModelStr, AnnListModel::class.java)
    }

    private fun notifyLogoutRedPoint(hasUnread: Boolean) {
        // Sends "true" or "false" as the event value.
        InvokeNotify.notify("notice_logout_red_point", hasUnread.toString())
    }

    /**
     * 预加载
     */
    private fun cache(url: String?, isDestroy: Boolean = true): WebView? {
        // Loads the page into the WebView cache without showing it; it returns null and loads
        // nothing when the URL or region is empty or preloading is disabled.
        if (TextUtils.isEmpty(url)) {
            ComboLog.e("cache url,but the urls are null!")
            return null
        }

        if(TextUtils.isEmpty(NoticeUtils.getRegion())) {
            ComboLog.e("cache url,but the region are null!")
            return null
        }

        val closeNoticePreload: String = ConfigCenter.prodConfig().config["notice_preload_disable"].toString()
        if ("true" == closeNoticePreload) {
            ComboLog.e("cache url,closeNoticePreload true!")
            return null
        }

        ComboLog.d("cache url is $url")
        //海外url兼容
        if (ConfigCenter.currentConfig().isOversea && url != null) {
            ComboInternal.passportPlatformOSInternal()?.setBoxAndRegionCookie(url)
            ComboInternal.passportPlatformOSInternal()?.setAgeGateCountryCookie(url)
        }
        return WebViewManager.getInstance().cacheUrl(SDKConfig.getInstance().activity, url, isDestroy , ConfigCenter.currentConfig().isOversea)
    }

    /**
     * Goes through startUrl, so with isShow false the dialog is created hidden and stored as false
     * in dialogCache.
     */
    @Suppress("SameParameterValue")
    private fun cacheDialog(url: String?, isShow: Boolean = true): NoticeDialog? {
        return startUrl(url, isShow)
    }

    fun open(callback: IInvokeCallback, params: Map<String, String>) {
        ComboLog.d("NoticeHandler.open: params=$params, hasLoginData=${hasLoginData()}, loginCacheDialog=${loginCacheDialog != null}, url.empty=${TextUtils.isEmpty(url)}")
        // On either early failure the uniwebview close event is sent, the callback gets -1, and
        // the callback is not kept.
        if (TextUtils.isEmpty(url)) {
            ComboLog.e("open notice , but the url is empty!")
            closeAnnouncement()
            callback.callback(-1, "url is empty")
            return
        }

        if (TextUtils.isEmpty(NoticeUtils.getRegion())) {
            NoticeUtils.showToast("combo_notice_auth_key_failed")
            closeAnnouncement()
            callback.callback(-1, "region is not set")
            return
        }
        // Stored before any branch, so closeNotice or a user close can answer it later.
        this.iInvokeCallback = callback

        // 过滤空值，判断是否需要填充到 url
        val noParams = (params.isEmpty()) ||
                (params.filterValues { it.isNotEmpty() }.isEmpty())

        ComboLog.d("NoticeHandler.open: noParams=$noParams")
        // The preload is reused only with login data and no non-empty param; for example, a value
        // map of a to "" still counts as no params, while a to "1" forces a new dialog, because
        // the preload was built without params.
        loginCacheDialog?.let {
            if (hasLoginData() && noParams) {
                ComboLog.d("NoticeHandler.open: hit preload reuse branch")
                dialogCache[it] = true
                it.reshow()
                // Cleared so the same preload cannot be shown a second time by showPopNotice.
                loginCacheDialog = null
                //调用webview的关闭接口
                closeAnnouncement()
                return
            }
        }
        ComboLog.d("NoticeHandler.open: async getUrl + startUrl branch")
        // A new dialog receives the params and the callback; getUrl adds the login query when
        // login data exists.
        getUrl(true, openUrlCallback@{
            startUrl(it, announcementParams = params, callback = callback)
        })

    }

    /**
     * 使用指定参数打开公告. It always opens a new page: a preloaded one has neither the params nor the
     * event handler.
     */
    fun showAnnouncementWithSpecificParams(params: HashMap<String, String>, eventHandler: INoticeModule.IAnnouncementHandler) {

        // With no URL the uniwebview close event is sent and the event handler is never called.
        if (TextUtils.isEmpty(url)) {
            ComboLog.e("open notice , but the url is empty!")
            closeAnnouncement()
            return
        }

        getUrl(needToast = false, showAnnouncementCallback(params, this, eventHandler))
    }

    private fun closeAnnouncement() {
        //通知 uniwebview 关闭
        InvokeNotify.notify("uniwebview", "uniwebview://close")
    }

    /**
     * 主动方式弹公告
     */
    fun showPopNotice(): Boolean {
        // The flag is set by cacheLoginUrl and cleared by checkState and after a pop-up is shown.
        if (!needShowPopNotice) {
            ComboLog.d("not show pop notice main,case needShowPopNotice :$needShowPopNotice")
            return false
        }
        // Reads the same preload switch as cache; when preloading is off, the dialog is built here
        // instead of ahead of time.
        val closeNoticeCacheStatus: String = ConfigCenter.prodConfig().config["notice_preload_disable"].toString()
        val closeNoticeCache: Boolean = "true" == closeNoticeCacheStatus
        //判断当前是否处于主线程
        if (Looper.myLooper() != Looper.getMainLooper()) {
            //在非主线程
            if (!hasLoginData()) {
                return false
            }
            // getUrl runs its callback synchronously, so url already holds the login URL when it
            // is checked below.
            var url: String? = ""
            if (closeNoticeCache) {
                //重新获取
                getUrl(needToast = false) { loginUrl ->
                    url = loginUrl
                }
                if (url.isNullOrEmpty()) {
                    return false
                }
            } else {
                // With preloading on, the off-main path needs an existing preload. The posted
                // block shows it if it is still there: an open on the main thread may take it first.
                loginCacheDialog ?: return false
            }

            //切换到主线程
            mMainHandler.post {
                // Runs later on the main thread; with preloading off the hidden dialog is built
                // here first, and if an open already took loginCacheDialog the safe calls do
                // nothing.
                if (closeNoticeCache) {
                    loginCacheDialog = startUrl(url, false)
                }
                loginCacheDialog?.let { dialogCache[it] = true }
                loginCacheDialog?.reshow()
                loginCacheDialog = null
                needShowPopNotice = false
            }
            // Returns true as soon as the work is posted, before the dialog appears.
            return true
        }

        // On the main thread with preloading off, a hidden dialog is built at once, even without
        // login data, in which case getUrl gives the logged-out URL; the check below shows it only
        // when login data exists.
        if (closeNoticeCache) {
            //重新获取
            getUrl(needToast = false) { url ->
                loginCacheDialog = startUrl(url, false)
            }
        }

        //走公告缓存命中的流程
        if (hasLoginData() && loginCacheDialog != null) {
            loginCacheDialog?.let {
                // The dialog moves from hidden to shown in dialogCache before reshow.
                dialogCache[it] = true
                it.reshow()
                loginCacheDialog = null
                needShowPopNotice = false
                return true
            }
        }
        //没有缓存的公告弹窗
        return false
    }

    /**
     * 是否有登录弹窗
     */
    fun hasPopNotice() {
        // Returns nothing; the outcome arrives later as InvokeNotify events sent by checkState.
        cacheAuthKeyMap.clear()
        checkState()
    }

    /**
     * 预加载登录公告弹窗（不显示）
     */
    fun cacheLoginUrl() {
        // The flag is set even when preloading is disabled, so showPopNotice can still build the
        // page itself.
        needShowPopNotice = true

        val closeNoticePreload: String = ConfigCenter.prodConfig().config["notice_preload_disable"].toString()
        if ("true" == closeNoticePreload) {
            ComboLog.e("cache LoginUrl,closeNoticePreload true!")
            return
        }

        // With no URL nothing is preloaded, and showPopNotice will find no dialog to show.
        if(!TextUtils.isEmpty(url)) {
            getUrl(needToast = false) {
                loginCacheDialog = cacheDialog(it, false)
            }
        }
    }

    private fun startUrl(url: String?,
                         isShow: Boolean = true,
                         announcementParams: Map<String, String>? = null,
                         eventHandler: INoticeModule.IAnnouncementHandler? = null,
                         callback: IInvokeCallback? = null): NoticeDialog? {
        // Returns null for an empty URL; otherwise the dialog is attached to the SDK activity,
        // shown or kept hidden, and recorded in dialogCache.
        return if (url.isNullOrEmpty()) {
            ComboLog.e("start url but the url is empty")
            null
        } else {
            val noticeDialog = NoticeDialog(SDKConfig.getInstance().activity, url, isShow, announcementParams, eventHandler, callback)
            if (isShow) {
                noticeDialog.show()
                dialogCache[noticeDialog] = true
            } else {
                dialogCache[noticeDialog] = false
            }
            noticeDialog
        }

    }

    /**
     * 检查是否有公告信息
     */
    private fun checkPopNotice(successAction: ((CheckEntity?) -> Unit), failedAction: ((code: Int, throwable: Throwable) -> Unit)?) {
        // Each missing input logs a warning and returns without calling either action, so callers
        // get no event in that case.
        if(TextUtils.isEmpty(authAppid)) {
            ComboLog.w("auth appid is empty")
            return
        }

        if(TextUtils.isEmpty(game)) {
            ComboLog.w("game is empty")
            return
        }

        val region = NoticeUtils.getRegion()
        if(TextUtils.isEmpty(region)) {
            ComboLog.w("region is empty")
            return
        }

        val channelId = SDKInfo.getChannelId().toString()
        if(TextUtils.isEmpty(channelId)) {
            ComboLog.w("channelId is empty")
            return
        }
        // game_biz, lang and auth_appid pass through encodeValue, while the other values are sent
        // exactly as NoticeUtils and SDKInfo give them.
        ComboNetClient
            .default()
            .requestWithUrlId("checkPopNotice")
            .withRequestConfig { builder ->
                builder
                    .query("game", sdkGame())
                    .query("game_biz", encodeValue(sdkGameBiz()))
                    .query("lang", encodeValue(NoticeModule.getLanguage()))
                    .query("auth_appid", encodeValue(authAppid))
                    .query("uid", NoticeUtils.getUid())
                    .query("level", NoticeUtils.getLevel())
                    .query("region", region)
                    .query("bundle_id", NoticeUtils.getPackageName())
                    .query("platform", "android")
                    .query("channel_id", channelId)

                // 海外包有年龄确认country参数
                val country = NoticeUtils.getAccountCountry()
                if (ConfigCenter.currentConfig().isOversea) {
                    if (!country.isNullOrEmpty()) {
                        builder.query("country", country)
                    }
                }
                ComboNetClient.fullCommonHeader(builder)
            }.enqueue(checkPopNoticeCallback(successAction, failedAction))
    }

    internal fun checkRedPointText() {
        // Runs only when the package config enables red-point text and login data exists.
        val isEnableRedText = ConfigCenter.packageConfig().noticeConfig().optBoolean("enable_red_point_text", false)
        if(!isEnableRedText){
            return
        }

        if (!hasLoginData()) {
            return
        }

        val language = NoticeModule.getLanguage()
        // The language is captured now, so checkRedPointTextSuccess can drop a reply that was
        // asked for in an older language.
        checkPopNotice(checkRedPointTextSuccess(language), checkRedPointTextFailed())
    }

    private fun checkState() {
        checkPopNotice({ checkEntity ->
            InvokeNotify.notify("notice_red_point", checkEntity?.remind.toString())
            InvokeNotify.notify("notice_important_red_point", checkEntity?.importantRemind.toString())

            // On success the text event is sent only when redPointText is non-null, with code 0.
            checkEntity?.redPointText?.let {
                val json = JsonHelper.toJSONString(NoticeRedPointTextNotifyData(0, it))
                InvokeNotify.notify("notice_red_point_text", json)
            }
            //重置登录弹窗标识
            needShowPopNotice = false
            // An alert sends show_pop_notice and preloads the login dialog, which sets
            // needShowPopNotice back to true; no alert or a null entity only preloads the page.
            checkEntity?.let {
                if (it.alert) {
                    InvokeNotify.notify("show_pop_notice", "true")
                    cacheLoginUrl()
                } else {
                    getUrl { checkStateUrlCallback(it) }
                }
            } ?: run {
                //获取 url
                getUrl { checkStateUrlCallback(it) }
            }

        }) { code, throwable ->
            val data = JsonHelper.toJSONString(NoticeRedPointTextNotifyData(-1, ""))
            // On failure the text event carries code -1 and empty text, and the page is still
            // preloaded.
            InvokeNotify.notify("notice_red_point_text", data)
            getUrl { checkStateFailedUrlCallback(it) }
        }
    }

    /**
     * The override wins when non-empty; otherwise the SDK's configured game is used.
     */
    private fun sdkGame(): String {
        return game.ifEmpty { ComboInternal.info().game }
    }

    private fun sdkGameBiz(): String {
        return gameBiz.ifEmpty { ComboInternal.info().gameBiz }
    }

    private fun destroyLoginWebview() {
        // Dismisses the hidden login dialog and drops the reference, so a later show cannot reuse
        // it.
        loginCacheDialog?.dismiss()
        loginCacheDialog = null
    }

    /**
     * 预加载未登录的公告 url
     */
    private fun cacheUnLoginUrl() {
        // getUrl still chooses the login query when login data already exists.
        if(!TextUtils.isEmpty(url)) {
            getUrl { cache(it) }
        }
    }

    /**
     * 获取 URL
     */
    private fun getUrl(needToast: Boolean = false, callback: ((String) -> Unit)) {
        // The callback runs once, synchronously on the calling thread. With login data the URL
        // gets seven queries, including login_need=2, auth_appid, uid and level; without it only
        // game, game_biz and lang. Common queries are appended after that.
        if (hasLoginData()) {
            val params = hashMapOf(
                "game" to sdkGame(),
                "game_biz" to sdkGameBiz(),
                "lang" to NoticeModule.getLanguage(),
                "login_need" to "2",
                "auth_appid" to authAppid,
                "uid" to NoticeUtils.getUid(),
                "level" to NoticeUtils.getLevel()
            )
            callback(NoticeUtils.appendCommonQuery(NoticeUtils.replaceOrAddQuery(url, params)))
        } else {
            val params = hashMapOf(
                "game" to sdkGame(),
                "game_biz" to sdkGameBiz(),
                "lang" to NoticeModule.getLanguage()
            )
            callback(NoticeUtils.appendCommonQuery(NoticeUtils.replaceOrAddQuery(url, params)))
        }
    }

    /**
     * encode友好
     */
    private fun encodeValue(value: String?): String {
        // Null or empty input gives "" and is not encoded.
        if (TextUtils.isEmpty(value)) {
            return ""
        }
        // The one-argument URLEncoder.encode uses the platform default charset and turns spaces
        // into "+".
        return URLEncoder.encode(value)
    }

    private fun hasLoginData(): Boolean {
        // Login data means both roleId and serverId are non-empty on the account channel; either
        // one missing gives false.
        val accountChannel = ComboInternal.accountChannelInternal()
        // check accountChannelData
        if(TextUtils.isEmpty(accountChannel.roleId) || TextUtils.isEmpty(accountChannel.serverId)) {
            return false
        }
        return true
    }

    /**
     * Adapts the two lambdas to the network callback; a failure is always logged, and the failed
     * action is optional.
     */
    private fun checkPopNoticeCallback(success: (CheckEntity?) -> Unit, failed: ((code: Int, throwable: Throwable) -> Unit)?): ComboResponseCallback<CheckEntity> {
        return object : ComboResponseCallback<CheckEntity>() {
            override fun onSuccess(response: CheckEntity?) {
                success(response)
            }

            override fun onFailure(errCode: Int, t: Throwable) {
                ComboLog.w("checkPopNotice failed! code: $errCode msg: ${t.message}")
                failed?.invoke(errCode, t)
            }
        }
    }

    /**
     * The red-point text for the game; a reply asked in another language than the current one is
     * dropped, since a later request gives the current one.
     */
    private fun checkRedPointTextSuccess(lang: String): (CheckEntity?) -> Unit = { checkEntity ->
        if (lang == NoticeModule.getLanguage()) {
            // A null entity or null text is sent as an empty string with code 0.
            val json = JsonHelper.toJSONString(NoticeRedPointTextNotifyData(0, checkEntity?.redPointText ?: ""))
            InvokeNotify.notify("notice_red_point_text", json)
        }
    }

    /**
     * Any failure sends code -1 with empty text, whatever the error code was.
     */
    private fun checkRedPointTextFailed(): (Int, Throwable) -> Unit = { _, _ ->
        InvokeNotify.notify("notice_red_point_text", JsonHelper.toJSONString(NoticeRedPointTextNotifyData(-1, "")))
    }

    /**
     * The dialog is shown, because isShow defaults to true, and it carries the params and event
     * handler but no IInvokeCallback.
     */
    private fun showAnnouncementCallback(params: HashMap<String, String>, handler: NoticeHandler,
                                         eventHandler: INoticeModule.IAnnouncementHandler): (String) -> Unit = { url ->
        handler.startUrl(url, announcementParams = params, eventHandler = eventHandler)
    }

    /** No pop-up notice: the page is loaded ahead for a later open. */
    private fun checkStateUrlCallback(url: String) {
        // Uses cache with isDestroy left at true.
        cache(url)
    }

    /** The check failed: the page is still loaded ahead, so that opening it stays quick. */
    private fun checkStateFailedUrlCallback(url: String) {
        ComboLog.w("check pop notice failed, preloading $url")
        cache(url)
    }

    /**
     * A Kotlin object is initialized on first access by the JVM class initializer, so holder is
     * created once.
     */
    object Holder {
        val holder = NoticeHandler()
    }
}
