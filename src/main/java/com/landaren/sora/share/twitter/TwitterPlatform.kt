/*
 * Shares text, images or web pages to X through a chain of launch attempts and reports at most one
 * result per share to ShareManager. share resets the per-share state, fetches any image through
 * FetchFileTask, and wraps text, link and image URI in a ShareRequest for startShareChain. The
 * chain tries, in order, the Twitter Kit composer, ACTION_SEND aimed at the X package, and the
 * system chooser, then falls back to a text-only compose URL opened in X and then in any handler.
 * Each failed or skipped step goes through recordFallback, whose "stage/reason" entries and the
 * last launched stage become the ShareTargetAppInfo sent with the result. Failures go out
 * immediately through dispatchOnce; success is deferred by registering this object on the
 * activity's lifecycle until the activity pauses and resumes.
 */
package com.landaren.sora.share.twitter

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.landaren.sora.share.core.FetchFileTask
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareConstants
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareLog
import com.landaren.sora.share.core.ShareManager
import com.landaren.sora.share.core.ShareTargetAppInfo
import com.landaren.sora.share.core.TwitterCompatConfig
import com.landaren.sora.share.core.Utils
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.tweetcomposer.TweetComposer
import java.io.File
import java.net.URL

/**
 * One instance keeps per-share progress in the fields below and registers itself as a lifecycle
 * observer, so two shares overlapping on the same instance would overwrite each other's state.
 */
class TwitterPlatform : Platform, LifecycleObserver {
    companion object {
        private const val TAG = "SoraShare-Twitter"
        private const val MIME_IMAGE = "image/*"
        private const val MIME_TEXT = "text/plain"

        /**
         * Stage labels. The numeric prefix follows the order in which startShareChain tries them.
         * A label is stored in mFallbackStage when its launch succeeds, and it prefixes each
         * reason that recordFallback logs.
         */
        private const val STAGE_TWITTER_KIT = "1-twitter_kit"
        private const val STAGE_SYSTEM_SHARE = "2-system_share"
        private const val STAGE_SYSTEM_CHOOSER = "3-system_chooser"
        private const val STAGE_OFFICIAL_COMPOSE = "4-official_compose"
        private const val STAGE_BROWSER = "5-browser"
        private const val STAGE_FALLBACK_END = "fallback_end"

        /**
         * Reason codes used by more than one stage; reasons used by a single stage are written
         * inline.
         */
        private const val REASON_PACKAGE_NOT_INSTALLED = "package_not_installed"
        private const val REASON_SKIPPED_BY_CONFIG = "skipped_by_config"
    }

    /**
     * Set by onPause and checked by onResume, so success needs a real pause after the launch.
     */
    private var mActivityPaused = false
    /**
     * True from fakeCallback until onResume dispatches success.
     */
    private var mShareStart = false
    /**
     * Shared guard for dispatchOnce and fakeCallback. It is reset at the start of each share call.
     */
    private var mResultDispatched = false
    /**
     * Holds the stage whose startActivity succeeded, or STAGE_FALLBACK_END once every route has
     * failed. It stays null if neither happens.
     */
    private var mFallbackStage: String? = null
    /**
     * Holds "stage/reason" entries in the order they were recorded, and is joined into the
     * reported fallback reason.
     */
    private val mFallbackReasons = ArrayList<String>()
    /**
     * Snapshot taken in fakeCallback, so the later success reports the state as it was at launch.
     */
    private var mPendingTargetAppInfo: ShareTargetAppInfo? = null

    override fun identity(): String {
        return ShareConstants.SharePlatformConst.TWITTER
    }

    /**
     * Reads the key and secret from the manifest meta-data and initializes the Twitter SDK with
     * debug logging on.
     */
    override fun init(context: Context) {
        val twitterKey = Utils.getMetaDataString(context, TwitterConst.KEY_META_TWITTER_KEY)
        val twitterSecret = Utils.getMetaDataString(context, TwitterConst.KEY_META_TWITTER_SECRET)

        val config = TwitterConfig.Builder(context)
            .logger(DefaultLogger(Log.DEBUG))
            .twitterAuthConfig(TwitterAuthConfig(twitterKey, twitterSecret))
            .debug(true)
            .build()
        Twitter.initialize(config)
    }

    override fun share(
        activity: Activity,
        shareType: String,
        data: ShareData
    ) {
        // Clearing these first keeps a previous share's guard and reasons out of this result. The
        // MULTI_IMAGES degrade re-enters share and clears them again before anything is recorded.
        mResultDispatched = false
        mFallbackStage = null
        mFallbackReasons.clear()

        when (shareType) {
            ShareConstants.ShareTypeConst.TEXT -> {
                startShareChain(activity, ShareRequest(shareType, data.content))
            }

            // An image is required here. A null img fails with -2 without starting the chain.
            // FetchFileTask gets the X package and the Twitter file limit, and it reports either a
            // path or an error.
            ShareConstants.ShareTypeConst.IMAGE -> {
                val img = data.img
                img?.let {
                    FetchFileTask(
                        activity,
                        arrayListOf(TwitterConst.TWITTER_PACKAGE),
                        ShareConstants.FileLimit.TWITTER,
                        needSplit = true,
                        onError = { throwable ->
                            ShareLog.w(TAG, "fetch image file failed", throwable)
                            dispatchShareFailureOnce(
                                -2,
                                "图片加载失败: ${ShareLog.safeType(throwable)}"
                            )
                        }
                    ) { path ->
                        if (path.isNullOrEmpty()) {
                            // Any empty or null path ends the share with -2 and does not continue
                            // to the launch steps.
                            dispatchShareFailureOnce(
                                -2,
                                "图片加载失败"
                            )
                            return@FetchFileTask
                        }

                        // On API levels below N, the path is converted with
                        // Utils.getFileUrlIgnoreVersion for the X package. On N and above, the
                        // parsed path is used as is.
                        var imageUri = Uri.parse(path)
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            val file = File(path)
                            imageUri = Utils.getFileUrlIgnoreVersion(activity, file, arrayListOf(TwitterConst.TWITTER_PACKAGE))
                        }

                        // A null result from that conversion fails the share instead of launching
                        // without the image.
                        if (imageUri == null) {
                            dispatchShareFailureOnce(
                                -2,
                                "image convert to file failure"
                            )
                            return@FetchFileTask
                        }

                        startShareChain(
                            activity,
                            ShareRequest(shareType, data.content, imageUri = imageUri)
                        )

                    }.execute(it)
                } ?: dispatchShareFailureOnce(
                    -2,
                    "image cannot be null"
                )
            }

            // For web pages the image is optional. Without img the chain starts with text and link
            // only. With an img, a failed fetch fails the whole share rather than dropping the
            // image.
            ShareConstants.ShareTypeConst.WEB_PAGE -> {
                val img = data.img
                img?.let {
                    FetchFileTask(
                        activity,
                        arrayListOf(TwitterConst.TWITTER_PACKAGE),
                        ShareConstants.FileLimit.TWITTER,
                        needSplit = true,
                        onError = { throwable ->
                            ShareLog.w(TAG, "fetch web page image file failed", throwable)
                            dispatchShareFailureOnce(
                                -2,
                                "Cannot get url for image: ${ShareLog.safeType(throwable)}"
                            )
                        }
                    ) { path ->
                        if (TextUtils.isEmpty(path)) {
                            // The message includes the original img value to identify which source
                            // failed.
                            dispatchShareFailureOnce(
                                -2,
                                "Cannot get url for image. $img"
                            )
                            return@FetchFileTask
                        }

                        startShareChain(
                            activity,
                            ShareRequest(
                                shareType,
                                data.content,
                                data.link,
                                Uri.parse(path)
                            )
                        )
                    }.execute(it)
                } ?: startShareChain(activity, ShareRequest(shareType, data.content, data.link))
            }

            // With autoDegrade, this share becomes an IMAGE share of the first image. The link is
            // dropped, because the new ShareData carries only content and img. An empty or null
            // list leaves img null, so the IMAGE branch reports "image cannot be null".
            ShareConstants.ShareTypeConst.MULTI_IMAGES -> {
                if(data.autoDegrade){
                    val image = data.images?.firstOrNull()
                    val content = data.content
                    share(
                        activity,
                        ShareConstants.ShareTypeConst.IMAGE,
                        ShareData(content = content, img = image)
                    )
                    return
                }

                // Without autoDegrade, multiple images are reported as unsupported through the
                // once-only guard.
                dispatchUnSupportOnce(
                    shareType,
                    "Twitter don't support multi-picture!"
                )
            }

            else -> dispatchUnSupportOnce(shareType, "twitter do not support this type")
        }
    }

    // Tries Twitter Kit, then ACTION_SEND to the X package, then the system chooser, then text-only fallbacks.
    private fun startShareChain(activity: Activity, request: ShareRequest) {
        ShareLog.i(TAG, "share chain start: $request")

        // If X is not installed, the first three stages are skipped. Passing
        // appInstalledBeforeFallback = false makes a share with no usable text end as
        // "uninstalled" rather than as a failure.
        val appInstalled = isPackageInstalled(activity, TwitterConst.TWITTER_PACKAGE)
        if (!appInstalled) {
            recordFallback(STAGE_TWITTER_KIT, REASON_PACKAGE_NOT_INSTALLED, "X 未安装，跳过前三环，直接走官方 Compose 入口")
            startTextOnlyFallback(activity, request, appInstalledBeforeFallback = false)
            return
        }

        // The kit intent is built even when the step is skipped by config. A build exception is
        // recorded inside buildKitIntent, and the null it returns also records
        // kit_intent_unavailable below.
        val kitIntent = buildKitIntent(activity, request)
        if (TwitterCompatConfig.shouldSkipStep(TwitterCompatConfig.STEP_TWITTER_KIT, STAGE_TWITTER_KIT)) {
            recordFallback(STAGE_TWITTER_KIT, REASON_SKIPPED_BY_CONFIG, "按线上配置跳过 Twitter Kit")
        } else if (kitIntent?.action != Intent.ACTION_SEND) {
            recordFallback(
                STAGE_TWITTER_KIT,
                "kit_intent_unavailable",
                "TweetComposer 未生成 ACTION_SEND(action=${kitIntent?.action})"
            )
        } else {
            // The copy is pinned explicitly to LEGACY_COMPOSER_ACTIVITY inside the X package.
            val targetIntent = Intent(kitIntent)
                .setClassName(TwitterConst.TWITTER_PACKAGE, TwitterConst.LEGACY_COMPOSER_ACTIVITY)
            // When the launch fails, startActivitySafely has already recorded why, and control
            // falls through to stage 2.
            if (startActivitySafely(activity, targetIntent, STAGE_TWITTER_KIT)) {
                fakeCallback(activity)
                return
            }
        }

        // The same send intent serves stage 2, with the package set, and stage 3, wrapped in the
        // chooser.
        val systemIntent = buildSystemSendIntent(request)
        if (TwitterCompatConfig.shouldSkipStep(TwitterCompatConfig.STEP_SEND_WITH_PACKAGE, STAGE_SYSTEM_SHARE)) {
            recordFallback(STAGE_SYSTEM_SHARE, REASON_SKIPPED_BY_CONFIG, "按线上配置跳过指定包名的 ACTION_SEND")
        } else {
            val targetIntent = Intent(systemIntent).setPackage(TwitterConst.TWITTER_PACKAGE)
            // The resolve check lets an X package that cannot handle this MIME type be recorded
            // under its own reason instead of as a start exception.
            if (!canResolve(activity, targetIntent, STAGE_SYSTEM_SHARE)) {
                recordFallback(STAGE_SYSTEM_SHARE, "send_intent_unresolved", "X 无法响应 ACTION_SEND(type=${systemIntent.type})")
            } else if (startActivitySafely(activity, targetIntent, STAGE_SYSTEM_SHARE)) {
                fakeCallback(activity)
                return
            }
        }

        // The chooser is used only when there is an image. Text-only requests go straight to the
        // compose URL fallback.
        if (request.imageUri == null) {
            recordFallback(
                STAGE_SYSTEM_CHOOSER,
                "no_image_to_share",
                "无图片，跳过系统分享面板，直接走官方 Compose 入口"
            )
        } else if (TwitterCompatConfig.shouldSkipStep(TwitterCompatConfig.STEP_SEND_WITHOUT_PACKAGE, STAGE_SYSTEM_CHOOSER)) {
            recordFallback(STAGE_SYSTEM_CHOOSER, REASON_SKIPPED_BY_CONFIG, "按线上配置跳过系统分享面板")
        } else {
            // The chooser gets a null title and its own read-grant flag alongside the one already
            // on the wrapped intent.
            val chooserIntent = Intent.createChooser(systemIntent, null)
                .apply { addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) }
            if (startActivitySafely(activity, chooserIntent, STAGE_SYSTEM_CHOOSER)) {
                fakeCallback(activity)
                return
            }
        }

        // This point is reached only when all three stages failed or were skipped.
        startTextOnlyFallback(activity, request, appInstalledBeforeFallback = true)
    }

    private fun startTextOnlyFallback(
        activity: Activity,
        request: ShareRequest,
        appInstalledBeforeFallback: Boolean
    ) {
        // Blank fallbackText leaves nothing to compose. For example, an image-only share with no
        // content or link, X installed and every stage failing, ends as failure -1. With X absent
        // it ends as uninstalled.
        if (request.fallbackText.isBlank()) {
            mFallbackStage = STAGE_FALLBACK_END
            if (appInstalledBeforeFallback) {
                dispatchShareFailureOnce(
                    -1,
                    "Twitter image share failed and no text fallback is available"
                )
            } else {
                recordFallback(STAGE_FALLBACK_END, REASON_PACKAGE_NOT_INSTALLED, "X 未安装且无可降级文本")
                dispatchUninstalledOnce()
            }
            return
        }

        // Only text can be carried by the compose URL, so an image present at this point is
        // recorded as dropped.
        if (request.imageUri != null) {
            val message = if (appInstalledBeforeFallback) {
                "前三环均失败，降级为仅文案分享，图片将丢失"
            } else {
                "X 未安装，降级为仅文案分享，图片将丢失"
            }
            recordFallback(STAGE_FALLBACK_END, "image_dropped_text_only", message)
        }

        openOfficialComposeFallback(activity, request.fallbackText)
    }

    private fun buildKitIntent(activity: Activity, request: ShareRequest): Intent? {
        return try {
            val builder = TweetComposer.Builder(activity)
            request.imageUri?.let { builder.image(it) }

            val legalUrl = request.link?.takeIf { it.isNotBlank() }?.let {
                try {
                    URL(it)
                } catch (e: Exception) {
                    ShareLog.w(TAG, "[$STAGE_TWITTER_KIT] illegal link", e)
                    null
                }
            }

            if (legalUrl != null) {
                if (!TextUtils.isEmpty(request.text)) {
                    builder.text(request.text)
                }
                builder.url(legalUrl)
            } else if (request.fallbackText.isNotBlank()) {
                builder.text(request.fallbackText)
            }

            builder.createIntent()
        } catch (e: Exception) {
            recordFallback(STAGE_TWITTER_KIT, "kit_build_intent_exception", throwable = e)
            null
        }
    }

    private fun buildSystemSendIntent(request: ShareRequest): Intent {
        return Intent(Intent.ACTION_SEND).apply {
            if (request.imageUri != null) {
                type = MIME_IMAGE
                putExtra(Intent.EXTRA_STREAM, request.imageUri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                type = MIME_TEXT
            }

            if (request.fallbackText.isNotBlank()) {
                putExtra(Intent.EXTRA_TEXT, request.fallbackText)
            }
        }
    }

    private fun openOfficialComposeFallback(activity: Activity, text: String) {
        val uri = Uri.Builder()
            .scheme("https")
            .authority(TwitterConst.COMPOSE_AUTHORITY)
            .appendPath("compose")
            .appendPath("post")
            .appendQueryParameter("status", text)
            .build()

        if (TwitterCompatConfig.shouldSkipStep(TwitterCompatConfig.STEP_OFFICIAL_COMPOSE, STAGE_OFFICIAL_COMPOSE)) {
            recordFallback(STAGE_OFFICIAL_COMPOSE, REASON_SKIPPED_BY_CONFIG, "按线上配置跳过官方 Compose 入口")
        } else {
            val officialIntent = Intent(Intent.ACTION_VIEW, uri)
                .setPackage(TwitterConst.TWITTER_PACKAGE)
            // When X is not installed, this check fails, so an uninstalled share always continues
            // to the browser attempt.
            if (!canResolve(activity, officialIntent, STAGE_OFFICIAL_COMPOSE)) {
                recordFallback(STAGE_OFFICIAL_COMPOSE, "official_compose_unresolved", "X 无法响应官方 Compose URL")
            } else if (startActivitySafely(activity, officialIntent, STAGE_OFFICIAL_COMPOSE)) {
                fakeCallback(activity)
                return
            }
        }

        // No package is set, so the system picks the handler. The stage is recorded as
        // STAGE_BROWSER whichever app opens it.
        val browserIntent = Intent(Intent.ACTION_VIEW, uri)
        if (startActivitySafely(activity, browserIntent, STAGE_BROWSER)) {
            fakeCallback(activity)
            return
        }

        // Both compose attempts failed. This is the last failure point of the chain.
        mFallbackStage = STAGE_FALLBACK_END
        dispatchShareFailureOnce(-1, "All twitter share fallbacks failed.")
    }

    /**
     * Returns false instead of throwing for any Exception, recording a different reason for
     * not-found, security and other errors. On success it overwrites mFallbackStage, so the
     * reported stage is the one that actually launched.
     */
    private fun startActivitySafely(activity: Activity, intent: Intent, stage: String): Boolean {
        return try {
            activity.startActivity(intent)
            ShareLog.i(TAG, "[$stage] startActivity success, ${ShareLog.intentDesc(intent)}")
            mFallbackStage = stage
            true
        } catch (e: ActivityNotFoundException) {
            recordFallback(stage, "activity_not_found", throwable = e)
            false
        } catch (e: SecurityException) {
            recordFallback(stage, "security_exception", throwable = e)
            false
        } catch (e: Exception) {
            recordFallback(stage, "start_exception", throwable = e)
            false
        }
    }

    /**
     * A missing package makes getPackageInfo throw, which is caught and returned as false.
     */
    private fun isPackageInstalled(activity: Activity, packageName: String): Boolean {
        return try {
            activity.packageManager.getPackageInfo(packageName, 0) != null
        } catch (_: Exception) {
            false
        }
    }

    /**
     * A null from resolveActivity means no activity matches. An exception is recorded for the
     * stage and treated as unresolved.
     */
    private fun canResolve(activity: Activity, intent: Intent, stage: String): Boolean {
        return try {
            activity.packageManager.resolveActivity(intent, 0) != null
        } catch (e: Exception) {
            recordFallback(stage, "resolve_exception", throwable = e)
            false
        }
    }

    /**
     * Produces, for example, "[2-system_share] fallback, reason=send_intent_unresolved, msg=..."
     * and appends "2-system_share/send_intent_unresolved" to mFallbackReasons.
     */
    private fun recordFallback(
        stage: String,
        reason: String,
        msg: String? = null,
        throwable: Throwable? = null
    ) {
        val logLine = buildString {
            append("[")
            append(stage)
            append("] fallback, reason=")
            append(reason)
            if (!msg.isNullOrBlank()) {
                append(", msg=")
                append(msg)
            }
        }

        if (throwable != null) {
            ShareLog.w(TAG, logLine, throwable)
        } else {
            ShareLog.w(TAG, logLine)
        }

        mFallbackReasons.add("$stage/$reason")
    }

    /**
     * Called when a result is dispatched, and by fakeCallback for its snapshot. For example,
     * reasons from the kit and send stages become
     * "1-twitter_kit/skipped_by_config|2-system_share/activity_not_found". Null is returned only
     * when no stage was reached and nothing was recorded.
     */
    internal fun buildTargetAppInfo(): ShareTargetAppInfo? {
        val fallbackStage = mFallbackStage
        val fallbackReason = mFallbackReasons
            .joinToString("|")
            .takeIf { it.isNotEmpty() }

        if (fallbackStage == null && fallbackReason == null) return null
        return ShareTargetAppInfo(
            targetApp = identity(),
            fallbackStage = fallbackStage,
            fallbackReason = fallbackReason
        )
    }

    /**
     * Each dispatch helper builds the target info lazily inside the guarded block, so it reflects
     * every reason recorded up to that moment.
     */
    private fun dispatchShareFailureOnce(code: Int, msg: String) {
        dispatchOnce("failure($code, $msg)") {
            ShareManager.dispatchShareFailure(code, msg, buildTargetAppInfo())
        }
    }

    private fun dispatchUninstalledOnce() {
        dispatchOnce("uninstalled") {
            ShareManager.dispatchUninstalled(buildTargetAppInfo())
        }
    }

    private fun dispatchUnSupportOnce(shareType: String, msg: String) {
        dispatchOnce("unSupport($shareType)") {
            ShareManager.dispatchUnSupport(shareType, msg, buildTargetAppInfo())
        }
    }

    /**
     * The first caller wins, and later results are logged and dropped. The flag is set before the
     * block runs, so a dispatch attempted from inside the block is dropped too.
     */
    private fun dispatchOnce(desc: String, block: () -> Unit) {
        if (mResultDispatched) {
            ShareLog.w(TAG, "result already dispatched, skip: $desc")
            return
        }

        mResultDispatched = true
        ShareLog.i(TAG, "dispatch result: $desc")
        block.invoke()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(owner: LifecycleOwner) {
        // Both flags are needed because adding an observer to a resumed activity replays ON_RESUME
        // at once; mActivityPaused is still false then, so success waits for a real pause and a
        // later resume. Once success is sent the observer leaves that activity's lifecycle.
        if (mShareStart && mActivityPaused) {
            mShareStart = false
            mActivityPaused = false
            owner.lifecycle.removeObserver(this)
            // Sends the snapshot taken in fakeCallback, not the state at resume time.
            ShareManager.dispatchShareSuccess(mPendingTargetAppInfo)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // Fires for any pause of the observed activity, including the one caused by the launched
        // target appearing.
        mActivityPaused = true
    }

    // Success is reported when the activity resumes after having paused; without a lifecycle it is reported at once.
    private fun fakeCallback(activity: Activity) {
        // fakeCallback sets the same guard as dispatchOnce, so any failure reported after a
        // successful launch is dropped.
        if (mResultDispatched) {
            ShareLog.w(TAG, "result already dispatched, skip fakeCallback")
            return
        }

        mResultDispatched = true
        mShareStart = true
        mActivityPaused = false
        // When the activity is not an AppCompatActivity, nothing observes its lifecycle, and
        // success is dispatched right away with this snapshot.
        mPendingTargetAppInfo = buildTargetAppInfo()

        (activity as? AppCompatActivity)?.let {
            it.lifecycle.addObserver(this)
        } ?: ShareManager.dispatchShareSuccess(mPendingTargetAppInfo)
    }

    private class ShareRequest(
        val shareType: String,
        text: String?,
        link: String? = null,
        val imageUri: Uri? = null
    ) {
        val text = text
        val link = link
        val fallbackText = listOf(text, link)
            .filter { !it.isNullOrBlank() }
            .joinToString(" ")

        override fun toString(): String {
            return "ShareRequest(shareType=$shareType, hasText=${!text.isNullOrBlank()}, hasLink=${!link.isNullOrBlank()}, hasImage=${imageUri != null})"
        }
    }
}
