package com.landaren.hoyolab.share.core.listener

/** Listeners of HoYoLAB shares, each added once. */
object ShareListenerWrapper {
    val hoyoShareStatusListenerList = mutableListOf<HoYoShareStatusListener>()
}
