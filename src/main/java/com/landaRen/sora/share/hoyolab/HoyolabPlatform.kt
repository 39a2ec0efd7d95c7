/*
 * Connects the app's share data to the HoYoLab share SDK. share picks a branch by the shareType
 * string, builds a HoYoLabShareAction with a type, title and ContentBean, and passes this object
 * as its status listener. The image branches first turn data.img or data.images into file paths
 * through FetchFileTask or MultiImagesTask, and build the action inside their callbacks. Input
 * errors go to ShareManager directly, and SDK results reach it through the listener methods. init
 * does nothing, so share needs no setup.
 */
package com.landaren.sora.share.hoyolab

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.landaren.hoyolab.share.common.bean.ContentBean
import com.landaren.hoyolab.share.common.bean.LinkBean
import com.landaren.hoyolab.share.common.bean.ShareType
import com.landaren.hoyolab.share.core.action.HoYoLabShareAction
import com.landaren.hoyolab.share.core.listener.HoYoShareStatusListener
import com.landaren.sora.share.core.CommentBean
import com.landaren.sora.share.core.FetchFileTask
import com.landaren.sora.share.core.MultiImagesTask
import com.landaren.sora.share.core.MysShareBean
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.PostBean
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager
import java.io.File

/**
 * Implements both Platform and the SDK listener, so one instance starts shares and also receives
 * their results.
 */
class HoyolabPlatform : Platform, HoYoShareStatusListener {
    override fun init(context: Context) {
    }

    override fun share(activity: Activity, shareType: String, data: ShareData) {
        // This action is used for the install check and reused only by the "4" branch; every other
        // branch builds a fresh action.
        val shareActionHYL = HoYoLabShareAction(activity)
        // Checked before shareType is looked at, so when the app is missing no branch runs and
        // only dispatchUninstalled is reported.
        if (!shareActionHYL.isHoYoLABInstalled()) {
            ShareManager.dispatchUninstalled()
            return
        }
        // A shareType with no matching branch falls through, and share returns without dispatching
        // anything.
        when (shareType) {
            "1" -> {
                // Text share: title plus data.content as txt, sent as MIX with no images or links.
                HoYoLabShareAction(activity)
                    .setShareType(ShareType.MIX)
                    .setTitle(data.title)
                    .setContent(ContentBean(txt = data.content))
                    .share(this)
            }
            "2" -> {
                data.img?.let {
                    // The numeric argument evaluates to 1024 * 1024 * 10 = 10,485,760. The block
                    // receives a file path string, or null, which is reported as a conversion
                    // failure.
                    FetchFileTask(
                        activity,
                        arrayListOf("com.landaren.hoyolab"),
                        1024 * 1024 * 10L,
                        useFileProvider = false,
                        block = {
                            if (it == null) {
                                ShareManager.dispatchShareFailure(-2, "image convert to file failure")
                                return@FetchFileTask
                            } else {
                                HoYoLabShareAction(activity)
                                    .setShareType(ShareType.PIC)
                                    .setTitle(data.title)
                                    .setContent(
                                        ContentBean(
                                            txt = data.content,
                                            imgList = arrayListOf(Uri.fromFile(File(it)).toString())
                                        )
                                    )
                                    .share(this)
                            }
                        }
                    ).execute(it)
                } ?: ShareManager.dispatchShareFailure(-2, "image cannot be null")
            }
            "3" -> {
                // For links, data.content goes into the link's linkContent, not into txt.
                HoYoLabShareAction(activity)
                    .setShareType(ShareType.MIX)
                    .setTitle(data.title)
                    .setContent(
                        ContentBean(
                            linkList = mutableListOf(
                                LinkBean(
                                    linkUrl = data.link,
                                    linkContent = data.content
                                )
                            )
                        )
                    )
                    .share(this)
            }
            "5" -> {
                // MultiImagesTask dispatches share start itself through startCallback, then hands
                // back a list of image strings. A null or empty list ends in failure -2 instead of
                // an empty PIC share.
                data.images?.let {
                    MultiImagesTask(
                        startCallback = {
                            ShareManager.dispatchShareStart()
                        },
                        resultCallback = {
                            if (it == null || it.isEmpty()) {
                                ShareManager.dispatchShareFailure(-2, "image cannot be null")
                                return@MultiImagesTask
                            }
                            HoYoLabShareAction(activity)
                                .setShareType(ShareType.PIC)
                                .setTitle(data.title)
                                .setContent(
                                    ContentBean(txt = data.content, imgList = it)
                                )
                                .share(this)
                        }
                    ).execute(it)
                } ?: ShareManager.dispatchShareFailure(-2, "image cannot be null")
            }
            "4" -> {
                // A null mysShareBean is a failure. This return leaves share entirely, because
                // this branch does not run inside a callback.
                val mysBean = data.mysShareBean ?: run {
                    ShareManager.dispatchShareFailure(-2, "share bean cannot be null")
                    return
                }
                // The display name is set for both comment and post beans, before the split.
                shareActionHYL.setDisplayName(mysBean.disPlayName)
                if (mysBean.shareType == MysShareBean.ShareType.COMMENT) {
                    shareActionHYL.setShareType(ShareType.COMMENT)
                    // The shareType field picks the branch, but the cast must also succeed: a bean
                    // marked COMMENT that is not a CommentBean fails with -2.
                    val commentBean = mysBean as? CommentBean
                    if (commentBean == null) {
                        ShareManager.dispatchShareFailure(-2, "comment bean parse error")
                        return
                    }
                    // Comments carry a post id and get no title or topic ids.
                    shareActionHYL.setPostId(commentBean.postId)
                    shareActionHYL.setContent(
                        ContentBean(
                            txt = commentBean.content.text,
                            imgList = commentBean.content.img,
                            linkList = commentBean.content.linkBean.map {
                                // The field linkContent is copied into the SDK's LinkBean.
                                LinkBean(linkUrl = it.linkUrl, linkContent = it.linkContent)
                            }.toMutableList()
                        )
                    )
                } else {
                    val postBean = mysBean as? PostBean
                    if (postBean == null) {
                        ShareManager.dispatchShareFailure(-2, "post bean parse error")
                        return
                    }
                    // Only MIX and PIC map across; any other non-COMMENT type falls back to MIX.
                    val shareType = when (postBean.shareType) {
                        MysShareBean.ShareType.MIX -> ShareType.MIX
                        MysShareBean.ShareType.PIC -> ShareType.PIC
                        else -> ShareType.MIX
                    }
                    shareActionHYL.setShareType(shareType)
                    // Posts carry topic ids and a title in place of a post id.
                    shareActionHYL.setTopicIds(postBean.topicIds)
                    shareActionHYL.setTitle(postBean.title)
                    shareActionHYL.setContent(
                        ContentBean(
                            txt = postBean.content.text,
                            imgList = postBean.content.img,
                            linkList = postBean.content.linkBean.map {
                                LinkBean(linkUrl = it.linkUrl, linkContent = it.linkContent)
                            }.toMutableList()
                        )
                    )
                }

                // Runs once for either bean branch, after all setters have been applied to the
                // same shareActionHYL.
                shareActionHYL.share(this)
            }
        }
    }

    override fun identity(): String {
        // Fixed identifier string for this platform.
        return "14"
    }

    /**
     * The SDK listener callbacks are forwarded one to one to ShareManager.
     */
    override fun onShareStart() {
        ShareManager.dispatchShareStart()
    }

    override fun onShareSuccess() {
        ShareManager.dispatchShareSuccess()
    }

    override fun onShareError(errorCode: Int) {
        // The code is passed through and also put into the message; for example, code 3 gives
        // "share error 3".
        ShareManager.dispatchShareFailure(errorCode, "share error $errorCode")
    }

    override fun onShareCancel() {
        ShareManager.dispatchShareCancel()
    }
}
