/*
 * Builds Messenger generic-template content from a ShareData and opens it through
 * FacebookShareActivity with the Messenger flag set. The text, image and link types each wrap one
 * template element and use the same page id "1". The image type first resolves its picture with a
 * FetchFileTask. When autoDegrade is set, type "5" re-enters share as type "2" with the first
 * image; otherwise it is reported unsupported, like any unlisted type.
 */
package com.landaren.sora.share.facebook

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.facebook.share.model.ShareMessengerGenericTemplateContent
import com.facebook.share.model.ShareMessengerGenericTemplateElement
import com.facebook.share.model.SoraShareMessengerURLActionButton
import com.landaren.sora.share.core.FetchFileTask
import com.landaren.sora.share.core.ImageEntity
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager

internal class MessengerPlatform : Platform {

    override fun init(context: Context) {

    }

    override fun identity(): String = "11"

    override fun share(activity: Activity, shareType: String, data: ShareData) {
        when (shareType) {
            "1" -> {
                // The plain text goes into the element title; no image or button is set.
                val model: ShareMessengerGenericTemplateElement = ShareMessengerGenericTemplateElement.Builder()
                        .setTitle(data.content)
                        .build()
                val content: ShareMessengerGenericTemplateContent = ShareMessengerGenericTemplateContent.Builder()
                        .setGenericTemplateElement(model)
                        .setPageId("1")
                        .build()
                FacebookShareActivity.doShare(activity, content, shareType, true)
            }
            "2" -> {
                // With no data.img, the elvis branch reports a -2 failure and no dialog opens.
                data.img?.let {
                    FetchFileTask(activity, arrayListOf("com.facebook.orca")) { imgLink ->
                        if (imgLink == null) {
                            // A null resolved link ends the share as a -2 failure instead of
                            // opening a template without an image.
                            ShareManager.dispatchShareFailure(-2, "image is null")
                            return@FetchFileTask
                        }
                        // The title comes from data.content and the image from the fetched link,
                        // parsed as given with no copy step.
                        val shareContent: ShareMessengerGenericTemplateElement = ShareMessengerGenericTemplateElement.Builder()
                                .setTitle(data.content)
                                .setImageUrl(Uri.parse(imgLink))
                                .build()
                        val content: ShareMessengerGenericTemplateContent = ShareMessengerGenericTemplateContent.Builder()
                                .setGenericTemplateElement(shareContent)
                                .setPageId("1")
                                .build()
                        FacebookShareActivity.doShare(activity, content, shareType, true)
                    }.execute(it)
                } ?: ShareManager.dispatchShareFailure(-2, "图片加载失败")
            }
            "3" -> {
                // The link becomes a button on the element, flagged as a Messenger extension url
                // and titled with data.title, the same title the element uses.
                val shareButton = SoraShareMessengerURLActionButton.Builder()
                        .setTitle(data.title)
                        .setUrl(Uri.parse(data.link))
                        .setIsMessengerExtensionURL(true)
                        .build()
                val model: ShareMessengerGenericTemplateElement = ShareMessengerGenericTemplateElement.Builder()
                        .setTitle(data.title)
                        .setSubtitle(data.content)
                        .setButton(shareButton)
                        .build()
                val content: ShareMessengerGenericTemplateContent = ShareMessengerGenericTemplateContent.Builder()
                        .setGenericTemplateElement(model)
                        .setPageId("1")
                        .build()
                FacebookShareActivity.doShare(activity, content, shareType, true)
            }
            "5" -> {
                //Message分享图文，有多图则获取第一张分享
                if (data.autoDegrade) {
                    // Only the first image is kept. With images null or empty, img is null, and
                    // the recursive type "2" call then reports the -2 failure.
                    val img: ImageEntity? = data.images?.firstOrNull()
                    val text = data.content
                    // The new ShareData carries only content and img, so title and link are
                    // dropped.
                    share(activity, "2", ShareData(content = text, img = img))
                } else {
                    ShareManager.dispatchUnSupport(shareType, "FacebookMessenger don't support multi-picture!")
                }
            }
            else -> {
                ShareManager.dispatchUnSupport(shareType, "FacebookMessenger don't support this kind of ShareContent.")
            }
        }
    }
}
