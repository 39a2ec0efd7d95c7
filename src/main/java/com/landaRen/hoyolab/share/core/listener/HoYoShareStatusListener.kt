package com.landaren.hoyolab.share.core.listener

/** The course of one share to HoYoLAB. */
interface HoYoShareStatusListener {
    fun onShareStart()

    fun onShareSuccess()

    /** -100: HoYoLAB can't be opened; -111: a comment without a post id. */
    fun onShareError(errorCode: Int)

    fun onShareCancel()
}
