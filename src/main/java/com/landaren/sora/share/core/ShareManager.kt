package com.landaren.sora.share.core

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.landaren.android.excalibur.Excalibur

/**
 * 分享管理者
 */
@SuppressLint("StaticFieldLeak")
object ShareManager {

    private var mShareTo = ""

    private var mShareCallback: ShareCallback? = null

    private val mMainHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    // 通过反射实例化的分享对象
    private val mPlatforms = arrayListOf<Platform>()

    /**
     * 初始化
     */
    @JvmStatic
    fun init(context: Context) {
        // Platforms loaded here are initialized but not cached; share asks Excalibur again on
        // every call.
        Excalibur.loadAll(Platform::class.java).forEach {
            it.init(context)
        }
    }


    /**
     * 主动注入分享平台并初始化
     * @param context
     * @param platforms
     */
    @JvmStatic
    fun injectPlatformAndInit(context: Context, platforms: List<Platform>) {
        // Each platform is registered with Excalibur before its init, so it is discoverable by
        // share even if init throws afterwards.
        platforms.forEach {
            Excalibur.injectService(Platform::class.java, it)
            it.init(context)
        }
    }

    /**
     * 反射实例化分享对象
     */
    @JvmStatic
    fun initReflective(context: Context) {
        // Each class name is tried on its own; a missing class, a failed constructor or an
        // exception from init is logged and skips only that entry, leaving the rest loading.
        for (platform in ShareConstants.PLATFORMS) {
            try {
                Class.forName(platform)?.newInstance()?.let {
                    // Only instances of Platform are initialized and kept; any other type is
                    // silently dropped.
                    if (it is Platform) {
                        it.init(context)
                        mPlatforms.add(it)
                    }
                }
            } catch (e: Exception) {
                ShareLog.w("SoraShare", "platform $platform not loaded", e)
            }
        }
    }

    /**
     * 文本分享
     * @param activity
     * @param platform
     * @param callback
     * @param content 分享文本内容
     * @param targetAppInfo
     */
    @JvmStatic
    fun shareText(
        activity: Activity,
        platform: String,
        callback: ShareCallback,
        content: String,
        targetAppInfo: ShareTargetAppInfo? = null
    ) {
        // isEmpty treats both null and "" as empty, so the failure code -2 is reported directly
        // without looking up a platform.
        if (TextUtils.isEmpty(content)) {
            callback.onShareFailure(platform, ShareConstants.ShareError.ERROR_ARGUMENT, "内容为空，请检查分享参数!")
            return
        }
        share(
            activity,
            ShareConstants.ShareTypeConst.TEXT,
            platform,
            callback,
            ShareData(content = content, targetAppInfo = targetAppInfo)
        )
    }

    /**
     * 发送图片
     * @param activity
     * @param platform
     * @param callback
     * @param imageEntity 图片存储地址
     * @param description 图片描述
     * @param title 图片标题
     */
    @JvmStatic
    fun shareImage(
        activity: Activity,
        platform: String,
        callback: ShareCallback,
        imageEntity: ImageEntity,
        description: String? = "",
        targetAppInfo: ShareTargetAppInfo? = null,
        title: String? = ""

    ) {
        share(
            activity,
            ShareConstants.ShareTypeConst.IMAGE,
            platform,
            callback,
            ShareData(
                title = title ?: "",
                content = description ?: "",
                imageEntity = imageEntity,
                targetAppInfo = targetAppInfo
            )
        )
    }

    /**
     * 分享多张图片
     * @param activity
     * @param platform
     * @param callback
     * @param images 多图资源
     * @param autoDegrade 多图分享失败，是否自动降级为单图分享
     * @param description 图片描述
     * @param title 图片标题
     */
    @JvmStatic
    fun shareMultiImages(
        activity: Activity,
        platform: String,
        callback: ShareCallback,
        images: List<ImageEntity>,
        autoDegrade: Boolean = false,
        description: String? = "",
        title: String? = ""

    ) {
        share(
            activity,
            ShareConstants.ShareTypeConst.MULTI_IMAGES,
            platform,
            callback,
            ShareData(
                title = title ?: "",
                content = description ?: "",
                autoDegrade = autoDegrade,
                images = images
            )
        )
    }


    /**
     * 发送网页分享
     * @param activity
     * @param platform
     * @param callback
     * @param title 标题
     * @param content 内容
     * @param icon 图标
     * @param link 链接
     * @param targetAppInfo
     */
    @JvmStatic
    fun shareWebPage(
        activity: Activity,
        platform: String,
        callback: ShareCallback,
        title: String?,
        content: String?,
        icon: ImageEntity?,
        link: String,
        targetAppInfo: ShareTargetAppInfo? = null
    ) {
        // Only an empty link is rejected; a blank one containing spaces still goes on to share.
        if(link.isEmpty()){
            callback.onShareFailure(platform, ShareConstants.ShareError.ERROR_ARGUMENT, "link can't be empty")
            return
        }

        share(
            activity,
            ShareConstants.ShareTypeConst.WEB_PAGE,
            platform,
            callback,
            ShareData(
                title = title ?: "",
                content = content ?: "",
                imageEntity = icon,
                targetUrl = link,
                targetAppInfo = targetAppInfo
            )
        )
    }

    /**
     * 分享米游社
     * @param activity
     * @param callback
     * @param mysShareBean 米游社分享数据bean [MysShareBean]
     */
    @JvmStatic
    fun hyperionShare(activity: Activity, callback: ShareCallback, mysShareBean: MysShareBean) {
        // Both the type and the platform identity are fixed here, so the caller cannot pick
        // another target.
        share(
            activity,
            ShareConstants.ShareTypeConst.HYPERION,
            ShareConstants.SharePlatformConst.HYPERION,
            callback,
            ShareData(shareBean = mysShareBean)
        )
    }

    /**
     * 分享
     * @param activity
     * @param callback
     * @param mysShareBean 海外版分享 数据bean [MysShareBean]
     */
    @JvmStatic
    fun hoyolabShare(activity: Activity, callback: ShareCallback, mysShareBean: MysShareBean) {
        share(
            activity,
            ShareConstants.ShareTypeConst.HYPERION,
            ShareConstants.SharePlatformConst.HOYOLAB,
            callback,
            ShareData(shareBean = mysShareBean)
        )
    }

    /**
     * 分享
     * @param activity
     * @param callback
     * @param biliShareAction 分享数据 [BiliShareAction]
     */
    @JvmStatic
    fun biliShare(activity: Activity, callback: ShareCallback, biliShareAction: BiliShareAction) {
        share(
            activity,
            ShareConstants.ShareTypeConst.BILI_BILI,
            ShareConstants.SharePlatformConst.BILIBILI,
            callback,
            ShareData(biliShareBean = biliShareAction)
        )
    }

    /**
     * 分享方法
     * @param activity
     * @param shareTo 分享平台标识
     * @param callback
     * @param shareData 分享的内容
     */
    private fun share(
        activity: Activity,
        shareType: String,
        shareTo: String,
        callback: ShareCallback,
        shareData: ShareData
    ) {
        // Platforms found by Excalibur take precedence; the reflectively built list is consulted
        // only when no loaded service reports this identity.
        val shareToObject =  Excalibur.loadAll(Platform::class.java)
            .asSequence()
            .find {
                it.identity() == shareTo
            } ?: mPlatforms.find { it.identity() == shareTo }
        if (shareToObject != null) {
            // Callback and target are kept as single fields, so a later share call replaces them,
            // and every dispatch after that reports to the newest callback under the newest
            // platform id.
            mShareCallback = callback
            mShareTo = shareTo
            shareToObject.share(activity, shareType, shareData)
        } else {
            callback.onShareUnSupported(
                shareTo,
                shareType,
                "Haven't found this SharePlatform, please check your dependencies."
            )
        }
    }


    /**
     * 分发平台未安装错误状态
     */
    @JvmStatic
    @JvmOverloads
    fun dispatchUninstalled(targetAppInfo: ShareTargetAppInfo? = null) {
        // Nothing is delivered when no share has started yet, because the callback field is still
        // null.
        runOnUiThread {
            mShareCallback?.onPlatformNotInstall(mShareTo, targetAppInfo)
        }
    }

    /**
     * 分发开始分享状态
     */
    @JvmStatic
    @JvmOverloads
    fun dispatchShareStart(targetAppInfo: ShareTargetAppInfo? = null) {
        runOnUiThread {
            mShareCallback?.onShareStart(mShareTo, targetAppInfo)
        }
    }

    /**
     * 分发分享成功状态
     */
    @JvmStatic
    @JvmOverloads
    fun dispatchShareSuccess(targetAppInfo: ShareTargetAppInfo? = null) {
        runOnUiThread {
            mShareCallback?.onShareSuccess(mShareTo, targetAppInfo)
        }
    }

    /**
     * 分发取消分享状态
     */
    @JvmStatic
    @JvmOverloads
    fun dispatchShareCancel(targetAppInfo: ShareTargetAppInfo? = null) {
        runOnUiThread {
            mShareCallback?.onShareCancel(mShareTo, targetAppInfo)
        }
    }

    /**
     * 分发分享错误状态
     */
    @JvmStatic
    @JvmOverloads
    fun dispatchShareFailure(code: Int, msg: String, targetAppInfo: ShareTargetAppInfo? = null) {
        runOnUiThread {
            mShareCallback?.onShareFailure(mShareTo, code, msg, targetAppInfo)
        }
    }

    /**
     * 分发不支持分享状态
     */
    @JvmStatic
    @JvmOverloads
    fun dispatchUnSupport(shareType: String, msg: String, targetAppInfo: ShareTargetAppInfo? = null) {
        runOnUiThread {
            mShareCallback?.onShareUnSupported(mShareTo, shareType, msg, targetAppInfo)
        }
    }

    /**
     * Dispatches may arrive from any thread; the callback always runs on the main thread, inline
     * when already there and otherwise posted, so off-thread calls return before it runs.
     */
    private fun runOnUiThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mMainHandler.post(block)
        }
    }
}
