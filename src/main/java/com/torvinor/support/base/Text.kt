package com.torvinor.support.base

/** Text sizes of the SDK's screens, in design pixels. */
object Text {
    val SIZE_14 = 14
    val SIZE_16 = 16
    val SIZE_24 = 24
    val SIZE_26 = 26
    val SIZE_30 = 30
}
