package com.landaren.sora.share.core

/** What is shared to Bilibili; shareDynamic starts a dynamic (a feed post). */
open class BiliShareAction {
    companion object {
        @JvmStatic
        fun shareDynamic() = DynamicAction()
    }
}

class DynamicAction : BiliShareAction() {
    var shareText = ""
    var imgList: List<String> = listOf()
    var topic = ""
}
