/*
 * A single shared instance forwards crash and diagnostic reports to Monitor.instance and attaches
 * the same context fields to each one: plugin, build, app, lifecycle, thread, user and device ids.
 * report passes its tag, throwable and message straight through. reportDeviceIdMappingWithFileSize
 * measures a file in KiB, places it in a size bucket and sends a map, but only when the path names
 * an existing regular file.
 */
package com.landaren.astrolabe.crash_plugin.track

import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.monitor.monitor.Monitor
import com.landaren.astrolabe.utils.Device
import java.io.File

class CrashTrackManager private constructor() {

    companion object {
        const val TAG = "CrashTrackManager"

        /**
         * The holder object is created on first access, so every caller gets the same lazily built
         * instance.
         */
        val instance: CrashTrackManager
            get() = CrashTrackManagerHolder.holder
    }

    private object CrashTrackManagerHolder {
        val holder = CrashTrackManager()
    }

    fun report(
        reportTAG: String,
        throwable: Throwable? = null,
        errorMsg: String? = null,
    ) {
        Monitor.instance.monitor(reportTAG, throwable, errorMsg, getAppendParams())
    }

    fun reportDeviceIdMappingWithFileSize(path: String, reportID: String) {
        val file = File(path)
        if (file.exists() && file.isFile) {
            // Integer division truncates, so 1500 bytes gives 1 and any file under 1024 bytes
            // gives 0.
            val size = file.length() / 1024
            val reportMap = hashMapOf(
                "report_tag" to "reportDeviceIdMappingWithFileSize",
                "key_file_size_real" to "$size",
                "file_size_type" to getFileSizeType(size),
                "key_file_size_report_id" to reportID
            )
            // The shared fields are added after the report fields, so on any shared key they would
            // overwrite the report value.
            reportMap.putAll(getAppendParams())
            Monitor.instance.monitor(reportMap)
        }
    }

    private fun getAppendParams(): Map<String, String> {
        // The map is rebuilt on every call, so thread_id is the id of the calling thread at report
        // time.
        return mapOf(
            "plugin_name" to "CrashPlugin",
            "plugin_version" to "2.4.11",
            "compile_type" to Params.App.compileType,
            "build_id" to Params.App.buildId,
            "app_id" to Params.App.appId,
            "lifecycle_id" to Params.App.lifecycleId,
            "thread_id" to "${Thread.currentThread().id}",
            "UserDeviceId" to Astrolabe.userDeviceId,
            "UserId" to Astrolabe.userId,
            "Aid" to Astrolabe.accountId,
            "DeviceId" to Device.deviceId,
        )
    }

    /**
     * 获取文件大小区间
     */
    private fun getFileSizeType(size: Long): String {
        // The ranges touch at their ends and the first match wins, so 100 gives less_then_100kb,
        // 1024 gives between_500kb_and_1mb, and 10241 gives more_then_10mb.
        return when (size) {
            in 0..100 -> "less_then_100kb"
            in 100..500 -> "between_100kb_and_500kb"
            in 500..1024 -> "between_500kb_and_1mb"
            in 1024..3072 -> "between_1mb_and_3mb"
            in 3072..5120 -> "between_3mb_and_5mb"
            in 5120..10240 -> "between_5mb_and_10mb"
            else -> "more_then_10mb"
        }
    }
}
