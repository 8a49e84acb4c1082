package com.torvinor.module.notice.h5log

import com.landaren.combo.trace.H5LogProxy

/** The notice's events for the SDK's event log, each under its tag. */
object NoticeH5Log {
    fun h5Report(tag: String, extra: Map<String, Any?>) {
        H5LogProxy.recordEvent(mapOf("module" to "notice", "tag" to tag) + extra)
    }
}
