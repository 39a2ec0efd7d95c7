package com.landaren.sora.share.core

// Text limits follow the community app's: 20000 for posts, 1000 for comments, instants and forwards.

class MixPostBean(pkgName: String) : PostBean(pkgName, ShareType.MIX, 20_000) {
    /** The link is kept with its text as the post's link. */
    fun addLink(url: String, desc: String) {
        content.linkBean.add(LinkBean(url, desc))
    }
}

class ImagePostBean(pkgName: String) : PostBean(pkgName, ShareType.PIC, 20_000)

class InstantBean(pkgName: String) : PostBean(pkgName, ShareType.INSTANT, 1_000)

/** A reply to the post postId. */
class CommentBean(pkgName: String, val postId: String) : MysShareBean(pkgName, ShareType.COMMENT, 1_000)

/** A forward of the post postId or the instant instantId. */
class ForwardBean(pkgName: String) : MysShareBean(pkgName, ShareType.FORWARD, 1_000) {
    var appId = ""
    var postId = ""
    var instantId = ""
}
