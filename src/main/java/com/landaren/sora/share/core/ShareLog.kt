package com.landaren.sora.share.core

import android.content.Intent
import android.util.Log
import kotlin.jvm.JvmStatic

/**
 * ShareKit 内部日志工具。
 *
 * - `i / w` 始终写入系统日志；
 * - `w(...error)` 在普通模式只打印 `ExceptionClass (<- CauseClass)`，不输出完整堆栈和
 *   异常消息；把 [verbose] 置为 true 可打开完整堆栈。
 */
object ShareLog {

    /**
     * 是否在 [w] 的 Throwable 重载里输出完整堆栈。默认 false：
     * 普通模式下不输出堆栈，只写出异常类名。
     */
    @JvmStatic
    @Volatile
    var verbose: Boolean = false

    /** 信息级别。 */
    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    /** 警告级别，无堆栈。 */
    @JvmStatic
    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    /**
     * 警告级别 + Throwable：
     * - [verbose] = true：等同于 `Log.w(tag, msg, error)`，保留完整堆栈；
     * - [verbose] = false（默认）：只输出异常类名，不输出 [Throwable.message]
     *   与 stack trace。
     */
    @JvmStatic
    fun w(tag: String, msg: String, error: Throwable) {
        // Read verbose just once per call. It is volatile, so a change made on another thread
        // takes effect on the next log call.
        if (verbose) {
            Log.w(tag, msg, error)
        } else {
            // In default mode only class names reach the log, leaving out the exception message
            // and stack trace.
            Log.w(tag, "$msg, ${safeType(error)}")
        }
    }

    /** 只取异常类名，不含 message 与 stack trace；便于安全日志。 */
    @JvmStatic
    fun safeType(error: Throwable?): String {
        if (error == null) return "null"
        val cause = error.cause
        // Only the direct cause is named; deeper causes in the chain are left out.
        return if (cause != null) {
            "${error.javaClass.name} <- ${cause.javaClass.name}"
        } else {
            error.javaClass.name
        }
    }

    /**
     * 把 [Intent] 转成日志安全的摘要。
     *
     * - [verbose] = true：直接 `intent.toString()`；
     * - [verbose] = false（默认）：只输出 `action`、`type`、`pkg`、`component`
     *   以及「是否带 data」（`hasData=true|false`），不输出 uri 原文与 extras 内容。
     */
    @JvmStatic
    fun intentDesc(intent: Intent?): String {
        if (intent == null) return "null"
        // Verbose mode hands over the full toString output, which may include the data URI.
        if (verbose) return intent.toString()
        val sb = StringBuilder()
        sb.append("action=").append(intent.action)
            .append(", type=").append(intent.type)
            .append(", pkg=").append(intent.`package`)
            .append(", cmp=").append(intent.component?.className)
            .append(", hasData=").append(intent.data != null)
        return sb.toString()
    }
}
