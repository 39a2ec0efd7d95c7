/*
 * Announcement contract that shows and closes the notice board, pop notices and pop images. Show
 * and close events reach registered IOnAnnouncementEvent listeners, and the module also receives
 * game lifecycle calls.
 */
package com.landaren.combo.interf

interface INoticeModule : IComboModuleInterfaceRoot, IGameLifecycle {

    interface IOnAnnouncementEvent {
        fun onShow()

        fun onClose()
    }

    /**
     * Keys for notice operations. START_SERVICE and ENTER_GAME have no same-named method here.
     */
    object InvokeName {
        const val START_SERVICE = "start_service"
        const val ENTER_GAME = "enter_game"
        const val SHOW_POP_NOTICE = "show_pop_notice"
        const val SHOW_POP_IMAGE = "show_pop_image"
        const val SHOW_NOTICE = "show_notice"
        const val CLOSE_NOTICE = "close_notice"
        const val SET_NOTICE_URL = "set_notice_url"
    }

    fun showNotice(showWithoutAnimator: Boolean)

    fun closeNotice(params: String?)

    fun setNoticeUrl(params: String?)

    fun showPopNotice(): String

    fun showPopImage(params: String?): String

    /**
     * Same input as showPopImage, for callers that need no returned String.
     */
    fun showPopImageWithoutReturn(params: String?)

    fun registerOnAnnouncementEvent(event: IOnAnnouncementEvent)

    fun unregisterOnAnnouncementEvent(event: IOnAnnouncementEvent)
}
