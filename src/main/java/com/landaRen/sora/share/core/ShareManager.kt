/*
 * Routes share requests to a Platform chosen by its identity string, then sends that platform's
 * results back to the caller's ShareCallback on the main thread. Platforms come from two pools:
 * the ones Excalibur.loadAll returns, set up by init or injectPlatformAndInit, and the ones
 * initReflective builds by reflection into a private list. Each public share method wraps its
 * arguments in a ShareData with a fixed share type code and passes it to share. share searches the
 * Excalibur pool first, then the reflective list. It then stores the callback and platform id in
 * shared fields, which the dispatch methods read, so each new share replaces the target of later
 * dispatches.
 */
package com.landaren.sora.share.core

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.landaren.android.excalibur.Excalibur
import java.net.MalformedURLException

/**
 * 分享统一管理类，提供注册分平台、分享出去的功能
 */
object ShareManager {

    /**
     * Only initReflective fills this list, and share searches it second. Nothing removes entries,
     * so calling initReflective twice adds a second set of instances.
     */
    private val mPlatforms = arrayListOf<Platform>()
    /**
     * Lazy, so the Handler is only created the first time a dispatch arrives off the main thread.
     */
    private val mMainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Stays null until share finds a platform; while it is null, every dispatch does nothing.
     */
    private var mShareCallback: ShareCallback? = null
    /**
     * Identity of the platform from the most recent successful lookup in share, passed as the
     * first argument of every callback.
     */
    private var mShareTo = ""

    /**
     * SPI注册所有的分享平台
     */
    @JvmStatic
    fun init(context: Context) {
        // Each platform is initialized here but not kept; share calls loadAll again to find its
        // target.
        val platformIterator: MutableIterator<Platform> = Excalibur.loadAll(
            Platform::class.java
        )
        while (platformIterator.hasNext()) {
            platformIterator.next().init(context)
        }
    }

    /**
     * SPI注册某些分享平台
     */
    @JvmStatic
    fun injectPlatformAndInit(
        context: Context,
        platforms: List<Platform>
    ) {
        // Each platform is injected before its init runs, so if an init throws, that platform
        // stays injected and the rest of the list is not processed.
        platforms.forEach {
            Excalibur.injectService(Platform::class.java, it)
            it.init(context)
        }
    }

    /**
     * 反射注册分享平台
     */
    @JvmStatic
    fun initReflective(context: Context) {
        ShareConstants.PLATFORMS.forEach {
            try {
                // newInstance needs a no-argument constructor. Any exception, such as a class
                // missing from the classpath, silently skips that name, and objects that are not a
                // Platform are dropped without init.
                val platform = Class.forName(it).newInstance()
                if (platform is Platform) {
                    platform.init(context)
                    mPlatforms.add(platform)
                }
            } catch (e: Exception) {
                // class not found, just continue
            }
        }
    }

    /**
     * 根据平台分享文字
     *
     * @param activity 当前调起分享的页面
     * @param platform 要分享的平台
     * @param callback 分享的回调
     * @param content  要分享的内容
     */
    @JvmStatic
    @Throws(MalformedURLException::class)
    fun shareText(
        activity: Activity,
        platform: String,
        callback: ShareCallback,
        content: String
    ) {
        // Empty content fails through the given callback with code -2. The stored callback is left
        // unchanged, so dispatches still go to the previous share's callback.
        if (TextUtils.isEmpty(content)) {
            callback.onShareFailure(platform, -2, "内容为空，请检查分享参数!")
            return
        }
        ShareData(content = content).let {
            share(activity, "1", platform, callback, it)
        }
    }

    /**
     * 根据平台分享结构化图片
     *
     * @param activity 当前调起分享的页面
     * @param platform 要分享的平台
     * @param callback 分享的回调
     * @param imageEntity 图片实体
     * @param description 图片描述
     */
    @JvmStatic
    @JvmOverloads       // 给java提供默认入参的能力
    @Throws(MalformedURLException::class)
    fun shareImage(
        activity: Activity,
        platform: String,
        callback: ShareCallback,
        imageEntity: ImageEntity,
        description: String? = ""
    ) {
        // A null description becomes an empty string, as in shareMultiImages and shareWebPage.
        ShareData(img = imageEntity, content = description ?: "").let {
            share(activity, "2", platform, callback, it)
        }
    }

    /**
     * 根据平台分享多张图片
     *
     * @param activity 当前调起分享的页面
     * @param platform 要分享的平台
     * @param callback 分享的回调
     * @param images 图片列表
     * @param autoDegrade 是否要自动降级，如果分享多图实在不支持，是否自动降级为分享单图
     * @param description 图片描述
     */
    @JvmStatic
    @JvmOverloads       // 给java提供默认入参的能力
    @Throws(MalformedURLException::class)
    fun shareMultiImages(
        activity: Activity,
        platform: String,
        callback: ShareCallback,
        images: List<ImageEntity>,
        autoDegrade: Boolean = false,
        description: String? = ""
    ) {
        // autoDegrade is only carried in ShareData; the chosen Platform decides how to use it.
        ShareData(images = images, autoDegrade = autoDegrade, content = description ?: "").let {
            share(activity, "5", platform, callback, it)
        }
    }

    /**
     * 根据平台分享外部链接
     *
     * @param activity    当前调起分享的页面
     * @param platform    要分享的平台
     * @param callback    分享的回调
     * @param title       分享的标题
     * @param content     分享的内容描述
     * @param icon        分享的缩略图
     * @param link        需要分享的外部链接
     */
    @JvmStatic
    @Throws(MalformedURLException::class)
    fun shareWebPage(
        activity: Activity,
        platform: String,
        callback: ShareCallback,
        title: String?,
        content: String?,
        icon: ImageEntity?,
        link: String
    ) {
        // Only link is checked. A null title or content becomes an empty string, and a null icon
        // is passed on as img.
        if (link.isEmpty()) {
            callback.onShareFailure(platform, -2, "link can't be empty")
            return
        }
        ShareData(title = title ?: "", content = content ?: "", img = icon, link = link).let {
            share(activity, "3", platform, callback, it)
        }
    }

    /**
     * 分享至米游社hyperion平台
     * @param activity 当前调起分享的页面
     * @param callback 分享的回调
     */
    @JvmStatic
    @Throws(MalformedURLException::class)
    fun hyperionShare(
        activity: Activity,
        callback: ShareCallback,
        mysShareBean: MysShareBean
    ) {
        ShareData(mysShareBean = mysShareBean).let {
            // Type and platform are fixed here: type "4" with platform "12". hoyolabShare uses "4"
            // with "14", and biliShare uses "6" with "15".
            share(activity, "4", "12", callback, it)
        }
    }

    /**
     * 分享至hoyolab平台
     * @param activity 当前调起分享的页面
     * @param callback 分享的回调
     */
    @JvmStatic
    @Throws(MalformedURLException::class)
    fun hoyolabShare(
        activity: Activity,
        callback: ShareCallback,
        mysShareBean: MysShareBean
    ) {
        ShareData(mysShareBean = mysShareBean).let {
            share(activity, "4", "14", callback, it)
        }
    }

    /**
     * 分享至bilibili平台
     * @param activity 当前调起分享的页面
     * @param callback 分享的回调
     */
    @JvmStatic
    @Throws(MalformedURLException::class)
    fun biliShare(
        activity: Activity,
        callback: ShareCallback,
        biliShareAction: BiliShareAction
    ) {
        ShareData(biliShareAction = biliShareAction).let {
            share(activity, "6", "15", callback, it)
        }
    }

    /**
     * 根据平台，分享不同类型的内容，做分发的入口
     *
     * @param activity    当前调起分享的页面
     * @param platform     要分享的平台
     * @param callback    分享的回调
     * @param data        分享的数据实体
     */
    @kotlin.Throws(MalformedURLException::class)
    private fun share(
        activity: Activity,
        shareType: String,
        platform: String,
        callback: ShareCallback,
        data: ShareData
    ) {
        // 先根据sdk内置平台找是否有对应平台
        var shareToPlatform: Platform? = Excalibur.loadAll(Platform::class.java).asSequence()
            .firstOrNull { it.identity() == platform }
        // 如果没有，则再根据反射平台找
        if (shareToPlatform == null) {
            // Reached only when no Excalibur platform matches, so an Excalibur platform wins over
            // a reflective one with the same identity.
            shareToPlatform = mPlatforms.firstOrNull { it.identity() == platform }
        }
        // 如果都没有找到，则返回不支持
        if (shareToPlatform == null) {
            // Reported straight to the given callback, leaving any stored callback and platform
            // from an earlier share in place.
            callback.onShareUnSupported(platform, shareType, "Haven't found this SharePlatform, please check your dependencies.")
            return
        }
        // 有的话，就分发分享
        this.mShareCallback = callback
        // Both fields are set before the platform is invoked, so dispatches made synchronously
        // inside shareToPlatform.share already reach this callback.
        this.mShareTo = platform
        shareToPlatform.share(activity, shareType, data)
    }

    /**
     * Platforms call these dispatch methods to report progress. When a dispatch has to be posted,
     * the block reads the stored callback and platform only when it runs, so a share started in
     * between redirects it.
     */
    @JvmStatic
    fun dispatchUninstalled() {
        runOnUiThread {
            mShareCallback?.onPlatformNotInstall(mShareTo)
        }
    }

    @JvmStatic
    fun dispatchShareStart() {
        runOnUiThread {
            mShareCallback?.onShareStart(mShareTo)
        }
    }

    @JvmStatic
    fun dispatchShareSuccess() {
        runOnUiThread {
            mShareCallback?.onShareSuccess(mShareTo)
        }
    }

    @JvmStatic
    fun dispatchShareCancel() {
        runOnUiThread {
            mShareCallback?.onShareCancel(mShareTo)
        }
    }

    @JvmStatic
    fun dispatchShareFailure(code: Int, msg: String) {
        runOnUiThread {
            mShareCallback?.onShareFailure(mShareTo, code, msg)
        }
    }

    @JvmStatic
    fun dispatchUnSupport(shareType: String, msg: String) {
        runOnUiThread {
            mShareCallback?.onShareUnSupported(mShareTo, shareType, msg)
        }
    }

    private fun runOnUiThread(block: () -> Unit) {
        // On the main thread the block runs at once, inside the dispatch call; on any other thread
        // it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block.invoke()
        } else {
            mMainHandler.post { block.invoke() }
        }
    }

}
