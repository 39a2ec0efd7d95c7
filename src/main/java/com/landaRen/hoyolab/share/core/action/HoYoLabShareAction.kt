/*
 * Builds a share request for another app, enforces size and count limits on it, and launches that
 * app through a custom URI with the request attached as a Parcelable extra. The caller configures
 * a single HoYoLabShareActionBean through the chained setters and then calls share(), which runs
 * handleLimit, then processImgInfo, then openHoYoLabAppByScheme, in that order. Each step rewrites
 * the same bean in place. Errors from any step are reported through the listener passed to
 * share(), and share() stops early when the bean's shouldError flag is set.
 */
package com.landaren.hoyolab.share.core.action

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.gson.Gson
import com.landaren.hoyolab.share.common.bean.ContentBean
import com.landaren.hoyolab.share.common.bean.HoYoLabShareActionBean
import com.landaren.hoyolab.share.common.bean.LinkBean
import com.landaren.hoyolab.share.common.bean.ShareType
import com.landaren.hoyolab.share.common.utils.LogUtils
import com.landaren.hoyolab.share.common.utils.Utils
import com.landaren.hoyolab.share.core.listener.HoYoShareStatusListener
import com.landaren.hoyolab.share.core.listener.ShareListenerWrapper
import java.io.File
import java.net.URI

/**
 * Holds one mutable bean per instance, so values set before one share() call are still present for
 * the next call unless they are overwritten.
 */
class HoYoLabShareAction(activity: Activity) {

    /**
     * Set on every share() call and read later by handleLimit and openHoYoLabAppByScheme, so those
     * methods report to the most recent caller's listener.
     */
    private var mHoYoShareStatusListener: HoYoShareStatusListener? = null
    /**
     * Remaining byte budget for local images; filterImgSize resets it on each call and counts it
     * down as it keeps files.
     */
    private var freeImgSize: Long = 0
    private var hoyoShareActionBean: HoYoLabShareActionBean = HoYoLabShareActionBean()
    private var mActivity: Activity? = null
    private var mIsDebug = false

    /**
     * Runs only when no activity resolves the share URI at launch time, after onShareError(-100)
     * has been delivered.
     */
    private var notInstallAction: (() -> Unit)? = null

    fun setIsDebug(isDebug: Boolean) {
        mIsDebug = isDebug
        LogUtils.init(mIsDebug)
    }

    /**
     * The caller's own package name is written into the bean here; its setter is private, so
     * callers cannot override it.
     */
    init {
        mActivity = activity
        setPackageName(activity.packageName)
    }

    /**
     * 设置分享类型
     */
    fun setShareType(shareType: ShareType): HoYoLabShareAction {
        hoyoShareActionBean.shareType = shareType
        return this
    }

    /**
     * 设置标题
     */
    fun setTitle(title: String): HoYoLabShareAction {
        hoyoShareActionBean.title = title
        return this
    }

    /**
     * 设置正文
     */
    fun setContent(content: ContentBean): HoYoLabShareAction {
        hoyoShareActionBean.content = content
        return this
    }

    /**
     * 回帖需要设置postId
     */
    fun setPostId(postId: String): HoYoLabShareAction {
        hoyoShareActionBean.postId = postId
        return this
    }

    /**
     * 设置帖子classifyId
     */
    fun setClassifyId(classifyId: String): HoYoLabShareAction {
        hoyoShareActionBean.classifyId = classifyId
        return this
    }

    /**
     * 发帖可选择话题
     */
    fun setTopicIds(list: List<String>): HoYoLabShareAction {
        hoyoShareActionBean.topicIds = list
        return this
    }

    /**
     * 检测调起三方分享前是否安装了HoYoLAB，如果没安装不会执行分享操作
     */
    fun setNotInstallAction(action: () -> Unit): HoYoLabShareAction {
        this.notInstallAction = action
        return this
    }

    /**
     * 设置显示名称
     */
    fun setDisplayName(displayName: String): HoYoLabShareAction {
        hoyoShareActionBean.displayName = displayName
        return this
    }

    /**
     * 分享不需要设置
     */
    private fun setPackageName(packageName: String): HoYoLabShareAction {
        hoyoShareActionBean.packageName = packageName
        return this
    }

    /**
     * 发起分享
     */
    fun share(hoyoShareStatusListener: HoYoShareStatusListener) {
        // The listener list is shared across instances, and indexOf compares with equals, so
        // registering the same listener again on a later share() does not add a second entry.
        if (ShareListenerWrapper.hoyoShareStatusListenerList.indexOf(hoyoShareStatusListener) == -1) {
            //防止重复添加
            ShareListenerWrapper.hoyoShareStatusListenerList.add(hoyoShareStatusListener)
        }

        mHoYoShareStatusListener = hoyoShareStatusListener

        // Reset so that a failure from an earlier share() on this instance does not block this
        // attempt.
        hoyoShareActionBean.shouldError = false
        hoyoShareActionBean = handleLimit(hoyoShareActionBean)
        hoyoShareActionBean = processImgInfo(hoyoShareActionBean)

        // Only the COMMENT branch of handleLimit sets this flag; the listener has already received
        // onShareStart and onShareError by this point.
        if (hoyoShareActionBean.shouldError) {
            return
        }

        LogUtils.d("share data -> ${Gson().toJson(hoyoShareActionBean)}")

        val shareUri = String.format(
            "hoyolab://sharesdk/%s",
            hoyoShareActionBean.shareType.name
        )

        openHoYoLabAppByScheme(shareUri)
    }

    /**
     * Trims text and truncates it by share type, filters images by total byte size, caps topics,
     * images and links, and normalises link text. Truncation keeps the leading characters: a
     * 250-character title is cut to its first 200.
     */
    private fun handleLimit(hoyoShareActionBean: HoYoLabShareActionBean): HoYoLabShareActionBean {
        //限制文本长度
        hoyoShareActionBean.title = hoyoShareActionBean.title.trim()
        if (hoyoShareActionBean.title.length > TITLE_MAX_LENGTH) {
            hoyoShareActionBean.title =
                hoyoShareActionBean.title.substring(startIndex = 0, endIndex = TITLE_MAX_LENGTH)
        }

        when {
            hoyoShareActionBean.shareType == ShareType.PIC -> {
                hoyoShareActionBean.content.text = hoyoShareActionBean.content.text.trim()
                if (hoyoShareActionBean.content.text.length > PIC_TEXT_MAX_LENGTH) {
                    hoyoShareActionBean.content.text =
                        hoyoShareActionBean.content.text.substring(
                            startIndex = 0,
                            endIndex = PIC_TEXT_MAX_LENGTH
                        )
                }
            }

            hoyoShareActionBean.shareType == ShareType.MIX -> {
                hoyoShareActionBean.content.text = hoyoShareActionBean.content.text.trim()
                if (hoyoShareActionBean.content.text.length > TEXT_MAX_LENGTH) {
                    hoyoShareActionBean.content.text =
                        hoyoShareActionBean.content.text.substring(
                            startIndex = 0,
                            endIndex = TEXT_MAX_LENGTH
                        )
                }
            }

            // A comment share with a blank postId fails at once and returns before the image,
            // topic and link limits run.
            hoyoShareActionBean.shareType == ShareType.COMMENT -> {
                //有postId才能分享回帖
                hoyoShareActionBean.content.text = hoyoShareActionBean.content.text.trim()
                if (hoyoShareActionBean.content.text.length > COMMENT_MAX_LENGTH) {
                    hoyoShareActionBean.content.text =
                        hoyoShareActionBean.content.text.substring(
                            startIndex = 0,
                            endIndex = COMMENT_MAX_LENGTH
                        )
                }
                if (hoyoShareActionBean.postId.isBlank()) {
                    mHoYoShareStatusListener?.onShareStart()
                    mHoYoShareStatusListener?.onShareError(-111)
                    hoyoShareActionBean.shouldError = true
                    return hoyoShareActionBean
                }
            }
        }

        //过滤超大图片
        hoyoShareActionBean.content.img = filterImgSize(hoyoShareActionBean.content.img)
        //限制话题
        if (hoyoShareActionBean.topicIds.size > TOPIC_MAX_NUM) {
            // The cap keeps the first TOPIC_MAX_NUM entries in their original order.
            LogUtils.d("话题数量超过3个，截取前三个")
            hoyoShareActionBean.topicIds =
                hoyoShareActionBean.topicIds.subList(0, TOPIC_MAX_NUM)
        }
        //限制图片个数
        if (hoyoShareActionBean.content.img.size > PIC_MAX_NUM) {
            // This count cap runs after filterImgSize, so oversized or missing local files are
            // dropped first and later images can take their slots.
            LogUtils.d("图片数量超过3个，截取前三个")
            hoyoShareActionBean.content.img =
                hoyoShareActionBean.content.img.subList(0, PIC_MAX_NUM)
        }

        //限制链接
        hoyoShareActionBean.content.linkBean.forEach {
            // Link text is copied from the URL before the URL is truncated, so it can start out
            // longer than 1,000 characters and is then cut to 30 further down.
            if (it.linkContent.isBlank() && it.linkUrl.isNotBlank()) {
                //未填linkContent,赋值于url
                it.linkContent = it.linkUrl
            }
            if (it.linkUrl.length > LINK_URL_MAX_LENGTH) {
                it.linkUrl = it.linkUrl.substring(0, LINK_URL_MAX_LENGTH)
            }
        }

        // Blank-URL links are first collected and then removed in a second pass, which avoids
        // modifying linkBean while iterating over it.
        val list = mutableListOf<LinkBean>()
        hoyoShareActionBean.content.linkBean.forEach {
            if (it.linkUrl.isBlank()) {
                list.add(it)
            }
        }
        hoyoShareActionBean.content.linkBean.removeAll(list)

        // The count cap applies after blank links are removed, so only links that have a URL count
        // toward the limit of two.
        if (hoyoShareActionBean.content.linkBean.size > LINK_MAX_NUM) {
            LogUtils.d("链接数量超过2个，截取前两个")
            hoyoShareActionBean.content.linkBean =
                hoyoShareActionBean.content.linkBean.subList(0, LINK_MAX_NUM)
        }

        hoyoShareActionBean.content.linkBean.forEach {
            if (it.linkContent.length > LINK_TEXT_MAX_LENGTH) {
                LogUtils.d("链接文字长度大于30个，截取前30字")
                it.linkContent = it.linkContent.substring(0, LINK_TEXT_MAX_LENGTH)
            }
        }

        return hoyoShareActionBean
    }

    /**
     * Keeps local images in list order while they fit the 10 MiB budget. With files of 6 MiB, 5
     * MiB and 3 MiB, the first is kept and leaves 4 MiB, the second is skipped, and the third
     * (3,145,728 < 4,194,304) is kept.
     */
    private fun filterImgSize(imgList: List<String>): List<String> {
        val filterImgList = mutableListOf<String>()
        freeImgSize = PIC_MAX_SIZE_TOTAL_BYTE
        imgList.forEach {
            if (it.startsWith("file://")) {
                val file = File(URI.create(it).path)
                if (file.exists() && file.isFile) {
                    // The comparison is strict, so a file exactly equal to the remaining budget is
                    // rejected.
                    if (file.length() < freeImgSize) {
                        filterImgList.add(it)
                        freeImgSize -= file.length()
                    }
                }
            } else {
                // Entries that are not files pass through and do not use any of the budget.
                filterImgList.add(it)
            }
        }
        return filterImgList
    }

    /**
     * 处理分享图片内容
     */
    private fun processImgInfo(hoyoShareActionBean: HoYoLabShareActionBean): HoYoLabShareActionBean {
        // Builds a new list in place of the old one, so any entry that fails conversion disappears
        // from the bean.
        val imgList = mutableListOf<String>()
        //处理图片地址，file: 开头的本地文件通过 Utils.getFileUrl 转换后再分享
        hoyoShareActionBean.content.img.forEachIndexed { _, path ->
            when {
                path.startsWith("http:") || path.startsWith("https:") -> {
                    //网络地址
                    imgList.add(path)
                }
                path.startsWith("file:") -> {
                    LogUtils.d("URI.create(s).path --> " + URI.create(path).path)
                    // A null result from Utils.getFileUrl silently drops that image; the listed
                    // package names are passed to it as targets for the file URL.
                    Utils.getFileUrl(
                        mActivity!!,
                        File(URI.create(path).path),
                        listOf(
                            "com.landaren.hoyolabdebug",
                            "com.landaren.hoyolabue",
                            "com.landaren.hoyolabpre",
                            "com.landaren.hoyolab"
                        )
                    )?.also {
                        imgList.add(it)
                    }
                }
                else -> {
                    // Entries with any other scheme are forwarded unchanged.
                    imgList.add(path)
                }
            }
        }
        //将处理后的url返回赋值
        hoyoShareActionBean.content.img = imgList

        LogUtils.d("kkkkkkkk", "processImgInfo imglist : ${hoyoShareActionBean.content.img}")
        return hoyoShareActionBean
    }

    /**
     * 直接使用scheme跳转到HoYoLAB app
     * 通过隐式跳转的方式进行任务执行
     */
    private fun openHoYoLabAppByScheme(shareUri: String) {
        // The whole bean travels as a Parcelable extra under share_action_bean_key, so the
        // receiving app reads it from the intent extras.
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(shareUri)
        )
        val bundle = Bundle()
        bundle.putParcelable(
            "share_action_bean_key",
            hoyoShareActionBean
        )
        intent.putExtras(bundle)
        // NEW_TASK together with CLEAR_TASK starts the target in a fresh task and clears whatever
        // that task already held.
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
        // If no activity can handle the URI, nothing is started and the failure path runs.
        // mActivity is set in init, so the non-null assertion relies on that.
        if (intent.resolveActivity(mActivity?.packageManager!!) != null) {
            mActivity?.startActivity(intent)
            mHoYoShareStatusListener?.onShareStart()
        } else {
            // onShareStart is delivered before the error, so listeners see the same
            // start-then-outcome order on both paths.
            mHoYoShareStatusListener?.onShareStart()
            mHoYoShareStatusListener?.onShareError(-100)
            notInstallAction?.invoke()
        }
    }

    /**
     * Performs the same intent resolution as the share launch but attaches no extras, so callers
     * can check for the target app before building a share.
     */
    fun isHoYoLABInstalled(): Boolean {
        val intent = Intent(
            Intent.ACTION_VIEW, Uri.parse("hoyolab://sharesdk")
        )
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Returns false when the activity or its package manager is null.
        return mActivity?.packageManager?.let { intent.resolveActivity(it) } != null
    }


    /**
     * Text limits count UTF-16 chars as measured by String.length. Only the total image byte limit
     * is public.
     */
    companion object {
        /**
         * 标题最大长度
         */
        private const val TITLE_MAX_LENGTH: Int = 200

        /**
         * 分享文章正文最大长度
         */
        private const val TEXT_MAX_LENGTH: Int = 20_000

        /**
         * 分享回帖正文最大长度
         */
        private const val COMMENT_MAX_LENGTH: Int = 1_000

        /**
         * 分享长图正文最大长度
         */
        private const val PIC_TEXT_MAX_LENGTH: Int = 20_000

        /**
         * 图片总大小上限（10M）
         */
        const val PIC_MAX_SIZE_TOTAL_BYTE: Long = 10_485_760

        /**
         * 最大分享图片数量
         */
        private const val PIC_MAX_NUM: Int = 3

        /**
         * 分享文章或图片 最大话题数量
         */
        private const val TOPIC_MAX_NUM: Int = 3

        /**
         * 最大链接数量
         */
        private const val LINK_MAX_NUM: Int = 2

        /**
         * 链接文字最大长度
         */
        private const val LINK_TEXT_MAX_LENGTH: Int = 30

        /**
         * 链接url最大长度
         */
        private const val LINK_URL_MAX_LENGTH: Int = 1_000
    }

}
