/*
 * Collects the string constants the push module uses: function names, extra-data keys and the
 * field names of a notification record. Each nested object groups one kind, and none has behaviour
 * beyond its values.
 */
package com.torvinor.module.push

object PushConst {

    object FuncName {
        /**
         * Unlike the other entries in this group, this value ends with an underscore.
         */
        const val MODULE_NAME = "push_"
        const val NOTIFY_RECEIVE_REMOTE_PUSH = "receive_remote_push"
        const val NOTIFY_RECEIVE_LOCAL_PUSH = "receive_local_push"
        const val SET_ALIAS = "set_alias"
        const val DELETE_ALIAS = "delete_alias"
        const val SET_TAGS = "set_tags"

        const val ADD_LOCAL_NOTIFICATION = "add_local_notification"
        const val REMOVE_LOCAL_NOTIFICATION = "remove_local_notification"
        const val CLEAR_LOCAL_NOTIFICATION = "clear_local_notification"
        const val ADD_TAGS = "add_tags"
        const val DELETE_TAGS = "delete_tags"
        const val CHECK_TAG_BIND_STATE = "check_tag_bind_state"
        const val CLEAR_TAGS = "clean_tags"
        const val GET_ALL_TAGS = "get_all_tags"
    }

    object Keys {
        // local push key
        const val LOCAL_TAG = "local_tag"

        // ext
        const val REMOTE_EXT = "mihoyo_ext"
    }

    /**
     * Field names for a notification record, such as its id, title, content, time and extra data.
     */
    object PushInfo {
        const val NOTIFICATION_ID = "notification_id"
        const val TITLE = "title"
        const val CONTENT = "content"
        const val TIME = "time"
        const val EXT = "ext"
    }

}
