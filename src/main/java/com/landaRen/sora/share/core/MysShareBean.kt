/*
 * Holds the text, image references and links for a post-style share, applying limits as values are
 * set. The companion functions build one subclass per share kind from a package name.
 */
package com.landaren.sora.share.core

import android.content.Context
import android.net.Uri
import java.io.File

open class MysShareBean(
    private val packageName: String,
    shareType: ShareType,
    private val textLimit: Int
) {

    val shareType: ShareType = shareType
    /**
     * Defaults to the package name until a caller assigns another value.
     */
    var disPlayName: String = packageName
    var content: ContentBean = ContentBean()

    enum class ShareType {
        MIX, PIC, COMMENT, INSTANT, FORWARD
    }

    /**
     * Trimming happens only when text is too long. With textLimit 5, " abcdefg " becomes "abcde",
     * but " ab " is stored untrimmed.
     */
    fun setText(text: String) {
        if (text.trim().length > textLimit) {
            content.text = text.trim().substring(0, textLimit)
        } else {
            content.text = text
        }
    }

    fun addRemoteImage(url: String) {
        // Both image adders share content.img, so the list holds at most three entries and any
        // further image is dropped without notice.
        if (content.img.size >= 3) {
            return
        }
        content.img.add(url)
    }

    fun addLocalImage(context: Context, filepath: String) {
        if (content.img.size >= 3) {
            return
        }
        val uri = Uri.fromFile(File(filepath))
        content.img.add(uri.toString())
    }

    class ContentBean {
        var text: String = ""
        var img: MutableList<String> = mutableListOf()
        var linkBean: MutableList<LinkBean> = mutableListOf()
    }


    class LinkBean(link: String, desc: String) {
        /**
         * Links longer than 1000 characters are cut to 1000.
         */
        val linkUrl: String = if (link.length > 1000) {
            link.substring(0, 1000)
        } else {
            link
        }

        /**
         * The description is cut to 15 characters. A blank description falls back to the full
         * link, not the cut linkUrl.
         */
        val linkContent: String = if (desc.isNotBlank()) {
            if (desc.length > 15) {
                desc.substring(0, 15)
            } else {
                desc
            }
        } else {
            link
        }

    }

    companion object {
        fun post(pkgName: String): MixPostBean {
            return MixPostBean(pkgName)
        }

        fun imgPost(pkgName: String): ImagePostBean {
            return ImagePostBean(pkgName)
        }

        fun comment(
            pkgName: String,
            postId: String
        ): CommentBean {
            return CommentBean(pkgName, postId)
        }

        fun instant(pkgName: String): InstantBean {
            return InstantBean(pkgName)
        }

        fun forward(pkgName: String): ForwardBean {
            return ForwardBean(pkgName)
        }
    }
}
