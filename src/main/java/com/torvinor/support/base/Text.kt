package com.torvinor.support.base

/** Text sizes of the SDK's views, in design pixels. */
object Text {
    val SIZE_24 = 24
    val SIZE_26 = 26
    val SIZE_28 = 28
    val SIZE_30 = 30
}
