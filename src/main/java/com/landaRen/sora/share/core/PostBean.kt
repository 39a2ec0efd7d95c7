/*
 * Adds post metadata to the share payload: a title trimmed and capped at 30 characters, forum,
 * game and app ids, and at most three topic ids.
 */
package com.landaren.sora.share.core

open class PostBean(pkgName: String, shareType: ShareType, textLimit: Int) :
    MysShareBean(pkgName, shareType, textLimit) {

    var title: String = ""
        set(value) {
            if (value.trim().length > 30) {
                field = value.trim().substring(0, 30)
            } else {
                field = value.trim()
            }
        }

    var forumId: String = ""
    var gameId: String = ""
    var appId = ""

    var topicIds: MutableList<String> = mutableListOf()

    /**
     * Topics past the third are ignored silently.
     */
    fun addTopic(topicId: String) {
        if (topicIds.size >= 3) {
            return
        }
        topicIds.add(topicId)
    }
}
