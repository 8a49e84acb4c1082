/*
 * Turns report calls into event records saved to a database on a background thread. Callers run
 * init with a context first, which sets up the database manager and starts one worker
 * HandlerThread plus a TimerHandler on that thread's looper. report and reportV2 filter the action
 * by openType, wrap their arguments in a ReportEntity and post it as a SAVE message. The worker
 * builds an UploadContent from common, extra and event info, serializes it into a DbEntityV2,
 * saves it, and restarts the timer if it is not running.
 */
package com.landaRen.sdk.analysis

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.landaren.combo.info.SDKInfo
import com.torvinor.support.base.utils.DeviceUtils
import com.landaRen.sdk.analysis.internal.AnalysisLog.d
import com.landaRen.sdk.analysis.internal.AnalysisLog.openAll
import com.landaRen.sdk.analysis.internal.CommonInfo
import com.landaRen.sdk.analysis.internal.DbEntityV2
import com.landaRen.sdk.analysis.internal.DbManagerV2
import com.landaRen.sdk.analysis.internal.EventInfo
import com.landaRen.sdk.analysis.internal.ExtraInfo
import com.landaRen.sdk.analysis.internal.H
import com.landaRen.sdk.analysis.internal.ReportEntity
import com.landaRen.sdk.analysis.internal.TimerHandler
import com.landaRen.sdk.analysis.internal.UploadContent
import com.landaRen.support.utils.GsonUtils
import java.util.UUID

/**
 * The private constructor limits outside code to the single shared object exposed through
 * instance.
 */
class AnalysisSDK private constructor() {
    var context: Context? = null
    private var mWorkHandler: Handler? = null
    private var mTimerHandler: TimerHandler? = null
    var log = false
    /**
     * When null, every action is reported; otherwise needReport compares it with TYPE_INFO,
     * TYPE_WARNING or TYPE_ERROR.
     */
    var openType: Int? = null
    fun init(ctx: Context?, open: Boolean) {
        log = open
        if (open) {
            openAll()
        }
        // Only the first non-null context is kept, but each call still passes its own ctx to the
        // database manager.
        if (context == null) {
            context = ctx
        }
        //初始化数据库
        DbManagerV2.getInstance().init(ctx)
        //开启计时线程
        init()
    }

    private fun init() {
        // Makes repeated init calls reuse the existing worker thread and timer instead of starting
        // another thread.
        if (mWorkHandler != null) {
            return
        }
        val workThread = HandlerThread("analysisWorkThread")
        workThread.start()
        // Runs on the worker thread, so records are built and saved off the caller's thread, in
        // the order their messages were sent.
        mWorkHandler = Handler(workThread.looper, Handler.Callback { msg: Message ->
            if (msg.what == SAVE) {
                if (msg.obj is ReportEntity) {
                    val entity = msg.obj as ReportEntity
                    d("save db now : $entity")

                    val now = System.currentTimeMillis()
                    var uploadBean = UploadContent()
                    val commonInfo = CommonInfo()
                    commonInfo.platform = "android"
                    // A failure here is swallowed, leaving whichever of the two fields was not yet
                    // set at its empty default.
                    try {
                        commonInfo.systemVersion = DeviceUtils.getDeviceVersion()
                        commonInfo.deviceId = entity.deviceId ?: SDKInfo.deviceId()
                    } catch (_: Exception) {
                    }
                    commonInfo.appVersion = entity.channelVersion ?: "0.0.0"
                    // A null channel becomes "0"; a channelId of 5 becomes "5".
                    commonInfo.pkgChannel = "${entity.channelId ?: 0}"

                    val extraInfo = ExtraInfo()
                    extraInfo.appid = entity.appId ?: "0"
                    extraInfo.comboVersion = entity.comboVersion ?: "0.0.0"
                    extraInfo.clientMerchant = Build.BRAND
                    commonInfo.extraInfo = extraInfo

                    uploadBean.commonInfo = commonInfo

                    val eventInfo = EventInfo()
                    eventInfo.time = now.toString()
                    eventInfo.moduleName = entity.action ?: "no action"
                    eventInfo.extra_info = entity.eventInfoExtra
                    uploadBean.eventInfo = eventInfo

                    var db = DbEntityV2()
                    // 入库
                    db.msgId = entity.deviceId + "_" + UUID.randomUUID().toString()
                    db.eventTime = now.toString()
                    db.uploadContent = GsonUtils.toString(uploadBean)
                    DbManagerV2.getInstance().save(db)
                    // The timer is only started when it exists and is not running; the safe call
                    // does nothing if the timer is null.
                    if (mTimerHandler == null || !mTimerHandler!!.isRunning) {
                        d("不包含上报的消息")
                        mTimerHandler?.start()
                    }
                }
            }
            // Every message is marked handled, including ones that are not SAVE.
            true
        })

        // The timer is built on the worker looper, so the timer and the save callback share one
        // thread.
        if (mTimerHandler == null) {
            mTimerHandler = TimerHandler(workThread.looper)
            mTimerHandler!!.start()
        }
    }

    fun report(
        appId: String? = "",
        channelId: Int? = 1,
        comboVersion: String? = "",
        action: String?,
        openId: String?,
        channelVersion: String?,
        deviceId: String?,
        eventInfoExtra: Map<String, String>? = null
    ) {
        // Filtered actions return before any entity or message is created.
        if (!needReport(action)) {
            d(
                "the open type is " + openType + " and the action is " + action
                        + ",it need not report!"
            )
            return
        }

        val entity = ReportEntity().apply {
            this.appId = appId
            this.channelId = channelId
            this.comboVersion = comboVersion
            this.action = action
            this.openId = openId
            this.channelVersion = channelVersion
            this.deviceId = deviceId
            this.eventInfoExtra = eventInfoExtra
        }

        d(entity.toString())
        // The caller returns at once, and the worker handler saves the entity later.
        val message = Message.obtain(mWorkHandler, SAVE, entity)
        message.sendToTarget()
    }

    /**
     * Matches report, except eventInfoExtra values may be of any type; they are passed unchanged
     * to eventInfo.extra_info.
     */
    fun reportV2(
        appId: String? = "",
        channelId: Int? = 1,
        comboVersion: String? = "",
        action: String?,
        openId: String?,
        channelVersion: String?,
        deviceId: String?,
        eventInfoExtra: Map<String, Any>? = null
    ) {
        if (!needReport(action)) {
            d(
                "the open type is " + openType + " and the action is " + action
                        + ",it need not report!"
            )
            return
        }

        val entity = ReportEntity().apply {
            this.appId = appId
            this.channelId = channelId
            this.comboVersion = comboVersion
            this.action = action
            this.openId = openId
            this.channelVersion = channelVersion
            this.deviceId = deviceId
            this.eventInfoExtra = eventInfoExtra
        }

        d(entity.toString())
        val message = Message.obtain(mWorkHandler, SAVE, entity)
        message.sendToTarget()
    }

    /**
     * 设置上传url
     * @param url 上传url
     */
    fun setUrl(url: String) {
        H.setBase(url)
    }

    /**
     * type为集成方控制上报的类型（集成方设置）
     * TYPE_INFO模式全部上报
     * TYPE_WARNING模式只上报warning和error
     * TYPE_ERROR模式只上报error
     */
    private fun needReport(action: String?): Boolean {
        // With TYPE_WARNING, "warning" and "error" pass and "click" is dropped; an unrecognised
        // openType such as 7 reports everything.
        if (openType == null) {
            return true
        } else if (openType == TYPE_INFO) {
            return true
        } else if (openType == TYPE_WARNING) {
            return WARNING == action || ERROR == action
        } else if (openType == TYPE_ERROR) {
            return ERROR == action
        }
        return true
    }

    fun getVersion(): String? {
        return "1.0.3"
    }

    object AnalysisHolder {
        val holder = AnalysisSDK()
    }

    companion object {
        const val SAVE = 1
        const val TYPE_INFO = 1
        const val TYPE_ERROR = 2
        const val TYPE_WARNING = 3
        const val WARNING = "warning"
        const val ERROR = "error"
        val instance: AnalysisSDK = AnalysisHolder.holder
    }
}
