/*
 * Turns a ShareData into Facebook share content for one of four share types and hands it to
 * FacebookShareActivity, which shows the dialog. Type "1" and any unlisted type are reported to
 * ShareManager as unsupported. Type "3" builds link content directly. Types "2" and "5" first
 * resolve their images in background tasks, then build photo content in the task callbacks. Below
 * Android N each image is copied into the app's external files directory and passed as a file uri;
 * on newer versions the path is parsed as given. A missing image ends in a -2 failure instead of a
 * dialog.
 */
package com.landaren.sora.share.facebook

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.model.ShareLinkContent
import com.landaren.sora.share.core.FetchFileTask
import com.landaren.sora.share.core.ImageEntity
import com.landaren.sora.share.core.MultiImagesTask
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager
import java.io.File

internal class FacebookPlatform : Platform {

    override fun init(context: Context) {
    }

    override fun identity(): String = "8"

    override fun share(activity: Activity, shareType: String, data: ShareData) {
        when (shareType) {
            "1" -> {
                // Plain text is refused up front, so no activity is started for this type.
                ShareManager.dispatchUnSupport(shareType, "Facebook cannot share plaint text!")
            }
            "2" -> {
                // When data.img is null, the elvis branch reports a -2 failure; otherwise the
                // single image is resolved by FetchFileTask before anything is shown.
                data.img?.let {
                    FetchFileTask(activity, arrayListOf()) { imgPath ->
                        if (imgPath == null) {
                            // A null path from the task also ends the share as a -2 failure, so
                            // FacebookShareActivity is never started.
                            ShareManager.dispatchShareFailure(-2, "image is null")
                            return@FetchFileTask
                        }
                        // On Android N and above, this parsed path is the uri handed to the SDK
                        // unchanged.
                        var uri = Uri.parse(imgPath)
                        // Below Android N the file is copied into the app's external files dir and shared as a file uri
                        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N) && imgPath.isNotEmpty()) {
                            val uriIn = File(imgPath)
                            val uriOut = File(activity.getExternalFilesDir(null), uriIn.name)
                            // The copy is skipped when the image already sits in the external
                            // files dir under the same name. overwrite = true lets a same-named
                            // file from an earlier share be replaced.
                            if (uriOut.absolutePath != uriIn.absolutePath) {
                                uriIn.copyTo(uriOut, overwrite = true)
                            }
                            uri = Uri.fromFile(uriOut)
                        }
                        val shareContent = SharePhotoContent.Builder().addPhoto(
                                SharePhoto.Builder().setImageUrl(uri).build()
                        ).build()
                        FacebookShareActivity.doShare(activity, shareContent, shareType)
                    }.execute(it)
                } ?: ShareManager.dispatchShareFailure(-2, "图片加载失败")
            }
            "3" -> {
                val shareLinkContent: ShareLinkContent = ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(data.link))
                        .setQuote(data.title)
                        .build()
                FacebookShareActivity.doShare(activity, shareLinkContent, shareType)
            }
            "5" -> {
                data.images?.let { images ->
                    MultiImagesTask({ entity: ImageEntity ->
                        val imgPath = entity.getFileUrl(activity, true, arrayListOf("com.facebook.katana")) ?: ""
                        var uri = Uri.parse(imgPath)
                        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N) && imgPath.isNotEmpty()) {
                            val uriIn = File(imgPath)
                            val uriOut = File(activity.getExternalFilesDir(null), uriIn.name)
                            if (uriOut.absolutePath != uriIn.absolutePath) {
                                uriIn.copyTo(uriOut, overwrite = true)
                            }
                            uri = Uri.fromFile(uriOut)
                        }
                        uri
                    }) {
                        // The completion callback gets null when loading failed. Otherwise every
                        // resolved uri becomes one photo, in list order.
                        if (it == null) {
                            ShareManager.dispatchShareFailure(-2, "图片加载失败")
                        } else {
                            val sharePhotoContentBuilder = SharePhotoContent.Builder()
                            it.forEach { uri ->
                                sharePhotoContentBuilder.addPhoto(
                                        SharePhoto.Builder().setImageUrl(uri).build()
                                )
                            }
                            val contentImages = sharePhotoContentBuilder.build()
                            FacebookShareActivity.doShare(activity, contentImages, shareType)
                        }
                    }.execute(images)
                } ?: ShareManager.dispatchShareFailure(-2, "图片加载失败")
            }
            else -> {
                ShareManager.dispatchUnSupport(shareType, "Facebook do not support this type to share!")
            }
        }
    }
}
