package com.landaren.combo.interf

/**
 * Notice features the SDK itself drives, besides those the game calls.
 */
interface INoticeInternal : INoticeModule {
    fun setUrls(params: String?)

    fun levelUp(params: String?)

    fun logout()

    fun setServerID(params: String?)

    fun setPicSwitch(params: String?)

    fun setVolume(params: String?)
}
