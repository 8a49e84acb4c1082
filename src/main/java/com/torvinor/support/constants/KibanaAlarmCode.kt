package com.torvinor.support.constants

/** The codes of the alarms sent to the log service. */
enum class KibanaAlarmCode(val code: Int) {
    CODE_GOODS_PLAT_REQUEST_FAILED(1001)
}
