/*
 * Parses a JSON share request from the host, sends it to the share core, and reports the result
 * back through the host callback. The single instance must first run init, which registers every
 * share platform class that can be loaded. share then maps the host's number code to the core's
 * platform string and routes the request to one of three paths: forum beans for codes 12 to 19, a
 * dynamic action for code 20, or plain text, image or web-page shares for the rest. Several steps
 * re-read share_config.json from the app assets on each call, and usableShareChannels uses the
 * same file to list the codes on offer.
 */
package com.torvinor.module.share.sora

import android.content.Context
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.ImageUtils
import com.landaRen.support.utils.Utility
import com.landaren.combo.interf.IShareModule
import com.landaren.sora.share.core.BiliShareAction
import com.landaren.sora.share.core.DynamicAction
import com.landaren.sora.share.core.ImageEntity
import com.landaren.sora.share.core.MysShareBean
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareCallback
import com.landaren.sora.share.core.ShareManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * Its only state is the init flag, and callers reach the one instance through the companion
 * because the constructor is private.
 */
class ShareHandler private constructor() {

    /**
     * Set only after the core accepts the platform list. share refuses to run while it is false,
     * and init skips registration once it is true, so platforms are registered at most once per
     * instance.
     */
    var isInit = false

    /**
     * An exception from the core is only logged and leaves isInit false, so later share calls
     * report not-initialized and init can be called again.
     */
    fun init(context: Context) {
        try {
            if (!isInit) {
                ShareManager.injectPlatformAndInit(context, getPlatforms())
                isInit = true
            }
        } catch (t: Exception) {
            ComboLog.d("Initialization failed", t)
        }
    }

    /**
     * Each name is loaded and built through its no-argument constructor. A class that is absent,
     * cannot be built or is not a Platform is logged and skipped, so the list holds only the
     * loadable classes, in listed order.
     */
    private fun getPlatforms(): List<Platform> {
        val platforms = mutableListOf<Platform>()
        val platformClassPathList = mutableListOf(
            "com.landaren.sora.share.weibo.WeiboPlatform",
            "com.landaren.sora.share.qq.QQPlatform",
            "com.landaren.sora.share.twitter.TwitterPlatform",
            "com.landaren.sora.share.kakao.KakaoStoryPlatform",
            "com.landaren.sora.share.qq.QZonePlatform",
            "com.landaren.sora.share.facebook.FacebookPlatform",
            "com.landaren.sora.share.instagram.InstagramPlatform",
            "com.landaren.sora.share.whatsapp.WhatsAppPlatform",
            "com.landaren.sora.share.facebook.MessengerPlatform",
            "com.landaren.sora.share.hyperion.HyperionPlatform",
            "com.landaren.sora.share.hoyolab.HoyolabPlatform",
            "com.landaren.sora.share.bilibili.BiliSharePlatform",
            "com.landaren.sora.share.weixin.bypass.WeiXinBypassFriendPlatform",
            "com.landaren.sora.share.weixin.bypass.WeiXinBypassTimelinePlatform",
            "com.landaren.sora.share.qq.bypass.QQByPassPlatform",
            "com.landaren.sora.share.douyin.DouyinPlatform",
            "com.landaren.sora.share.douyin.DouyinIMPlatform",
            "com.landaren.sora.share.douyin.DouyinIntentPlatform",
            "com.landaren.sora.share.tiktok.TikTokPlatform"
        )
        platformClassPathList.forEach { platformClassPath ->
            // 通过反射找的对应的分享平台类
            try {
                platforms.add(Class.forName(platformClassPath).newInstance() as Platform)
            } catch (t: Throwable) {
                ComboLog.d("Fail to add platform(${platformClassPath})!")
            }

        }
        return platforms
    }

    /**
     * The init check comes before the null check, so an uninitialized handler reports
     * not-initialized even for null params. All other validation is done in doShare.
     */
    fun share(params: String?, callback: IShareModule.IShareCallback?) {
        if (!isInit) {
            callback?.onShareResult(ShareResult.SHARE_SHARE_FAILED, "share failed | not initialized successfully")
            return
        }
        ComboLog.i("share")
        if (params == null) {
            // 首先对传入的参数进行判空操作
            callback?.onShareResult(ShareResult.SHARE_SHARE_FAILED, "share failed | empty parameters")
            return
        }
        doShare(params, callback)
    }

    /**
     * Any exception raised while parsing or routing is caught at the bottom and reported with the
     * same JSON failure message. This covers malformed JSON, a missing platform or type key, and
     * an unknown code thrown by getSharePlatform.
     */
    private fun doShare(args: String, comboCallback: IShareModule.IShareCallback?) {
        try {
            val argsJson = JSONObject(args)
            val ownPlatform = argsJson.getInt("platform")
            val sharePlatform = getSharePlatform(ownPlatform)
            // 抖音 IM 渠道仅在未启用 use_intent 时可用
            if (sharePlatform == "21") {
                val douyinConfig = JSONObject(
                    ComboApplication.getContext().assets.open("share_config.json")
                        .bufferedReader().use { it.readText() }
                ).optJSONObject("DouYin")
                if (douyinConfig?.optBoolean("use_intent") != false) {
                    comboCallback?.onShareResult(
                        ShareResult.SHARE_SHARE_FAILED,
                        "share failed | channel not support douyin im share"
                    )
                    return
                }
            }

            // The optString fields turn absent keys into empty strings, not null, so later
            // isNullOrEmpty checks see "" for missing content, title or URLs.
            val shareType = argsJson.getInt("type")
            var shareText = argsJson.optString("content")
            val shareTitle = argsJson.optString("title")
            val shareUrlTitle = argsJson.optString("url_title")
            val shareUrl = argsJson.optString("url")
            val shareCoverUrl = argsJson.optString("url_cover")

            val isMysShare = isHyperionShare(ownPlatform)
            val isHoYoLabShare = isHoYoLabShare(ownPlatform)
            val isBilibiliShare = ownPlatform == 20
            // For forum codes 12 to 19 and for codes 21 to 23, the callback reports success as
            // soon as the share starts and drops later success and cancel events.
            val justCallbackSuccess =
                isMysShare || isHoYoLabShare || ownPlatform == 21 || ownPlatform == 22 || ownPlatform == 23

            val callback =
                getShareCallback(ownPlatform, shareType, args, justCallbackSuccess, comboCallback)

            // images is read here as a raw string, which the bean builders parse as a JSON list.
            // It is read again below as a JSONArray for the common share path.
            val shareImages = argsJson.optString("images")
            // — 米游社专有参数
            val forumId = argsJson.optString("forum")
            val topicIds = argsJson.optString("topics")
            val postId = argsJson.optString("post")// 贴子ID
            val instantId = argsJson.optString("instant")// 即时ID
            // MYS
            val shareMysBean = when {
                isMysShare || isHoYoLabShare -> {
                    getShareBean(
                        ownPlatform,
                        shareText,
                        shareTitle,
                        shareUrlTitle,
                        shareImages,
                        shareUrl,
                        forumId,
                        topicIds,
                        postId,
                        instantId
                    )
                }
                else -> {
                    null
                }
            }
            var shareBiliBean : DynamicAction? = null
            if (isBilibiliShare){
                // For code 20, each base64 image is written to a file named after its list
                // position, and a failed write drops that image. Other strings are passed through
                // unchanged.
                val topicList = GsonUtils.toList(topicIds, String::class.java)
                val imagesIds = GsonUtils.toList(shareImages, String::class.java)
                val images = mutableListOf<String>()
                imagesIds.forEachIndexed { index, image ->
                    if (ImageUtils.isBase64Image(image)) {
                        //region convert to local image
                        val format = ImageUtils.getBase64ImageFormat(image) ?: "png"
                        val path = getDefaultPath(index, format)
                        if (Utility.convertBase64ToFile(image, path))
                            images.add(path)
                        //endregion
                    } else {
                        images.add(image)
                    }
                }

                val bean = BiliShareAction.shareDynamic()
                // Empty content, no images or no topics leave the action's own defaults in place,
                // and only the first topic is used.
                if (!shareText.isNullOrEmpty()) {
                    bean.shareText = shareText
                }
                if (images.isNotEmpty()) {
                    bean.imgList = images
                }
                if (!topicList.isNullOrEmpty()){
                    bean.topic = topicList[0]
                }
                shareBiliBean = bean
            }

            // COMMON
            when {
                isMysShare -> {
                    shareMysBean?.let {
                        ShareManager.hyperionShare(
                            SDKConfig.instance.activity,
                            callback,
                            shareMysBean
                        )
                    }
                }
                isHoYoLabShare -> {
                    shareMysBean?.let {
                        ShareManager.hoyolabShare(
                            SDKConfig.instance.activity,
                            callback,
                            shareMysBean
                        )
                    }
                }
                isBilibiliShare -> {
                    shareBiliBean?.let {
                        ShareManager.biliShare(
                            SDKConfig.instance.activity,
                            callback,
                            shareBiliBean as BiliShareAction
                        )
                    }
                }
                else -> {
                    // Codes 21 and 23 replace the content with the topics joined by "|". For
                    // example, topics ["a","b"] give the text "a|b", and the content field is
                    // discarded.
                    if (ownPlatform == 21 || ownPlatform == 23) {
                        val topicList = GsonUtils.toList(topicIds, String::class.java)
                        shareText = topicList.joinToString("|")
                    }

                    // For code 23, an empty text is replaced by the app's label. If the label
                    // lookup throws, the text stays empty and the share still goes ahead.
                    if (ownPlatform == 23) {
                        if (shareText.isNullOrEmpty()) {
                            try {
                                shareText = ComboApplication.getContext().let {
                                    it.packageManager.getApplicationLabel(it.packageManager.getApplicationInfo(it.packageName, 0)).toString()
                                }
                            } catch (ex: Throwable){
                                ComboLog.w("tiktok get application label error", ex)
                            }
                        }
                    }
                    // The image list here comes from the JSONArray form of images. Base64 entries
                    // become files through getImageEntity before the common share runs.
                    doCommonShare(
                        shareType,
                        sharePlatform,
                        callback,
                        shareText,
                        getShareImages(argsJson.optJSONArray("images")),
                        shareTitle,
                        shareUrl,
                        shareCoverUrl,
                        comboCallback
                    )
                }
            }
        } catch (e: Exception) {
            ComboLog.d("Caught error when share", e)
            comboCallback?.onShareResult(
                ShareResult.SHARE_SHARE_FAILED,
                "share failed | parameters are not the type of json"
            )
        }
    }

    /**
     * Builds a forum bean by code: 12 and 15 make a post with an optional link, 13 and 16 an image
     * post, 19 a forward, 14 and 17 a comment, and 18 an instant. Other codes give null. Optional
     * fields that are empty are left unset on the bean.
     */
    private fun getShareBean(
        ownPlatform: Int,
        text: String?,
        title: String?,
        urlTitle: String?,
        imageIds: String?,
        shareUrl: String?,
        forumId: String?,
        topicIds: String?,
        postId: String?,
        instantId: String?
    ): MysShareBean? {
        val packageName = ComboApplication.getContext().packageName
        var disPlayName = ComboApplication.getContext().packageName
        var appId = ""
        var gameId = ""
        // If the config cannot be read or parsed, disPlayName keeps the package name and appId and
        // gameId stay empty, so the beans skip them. Once the file is read, disPlayName becomes
        // backToGameTip, or "" when that object or key is missing.
        try {
            val appText = JSONObject(
                ComboApplication.getContext().assets.open("share_config.json")
                    .bufferedReader().use { it.readText() }
            )
            disPlayName = appText.optJSONObject("HoYoLabMix")?.optString("backToGameTip") ?: ""
            appId = appText.optJSONObject("MiHoYoMYS")?.optString("appId") ?: ""
            gameId = appText.optJSONObject("MiHoYoMYS")?.optString("gameId") ?: ""
        } catch (e: Exception) {
            ComboLog.d("Caught error when share", e)
        }
        // Topics and images arrive as JSON list strings, so each one is parsed into a list of
        // strings before the bean is filled.
        val topicIdList = GsonUtils.toList(topicIds, String::class.java)
        val imageIdList = GsonUtils.toList(imageIds, String::class.java)
        return when (ownPlatform) {
            12, 15 -> {
                MysShareBean.post(packageName).apply {
                    if (!title.isNullOrEmpty()) {
                        this.title = title
                    }
                    if (!text.isNullOrEmpty()) {
                        setText(text)
                    }
                    if (!shareUrl.isNullOrEmpty()) {
                        this.addLink(shareUrl, urlTitle ?: title ?: "")
                    }
                    if (!forumId.isNullOrEmpty()) {
                        this.forumId = forumId
                    }
                    if (!topicIdList.isNullOrEmpty()) {
                        for (topicId in topicIdList) {
                            this.addTopic(topicId)
                        }
                    }
                    if (appId.isNotEmpty()) {
                        this.appId = appId
                    }
                    if (gameId.isNotEmpty()) {
                        this.gameId = gameId
                    }
                    addImage(this, imageIdList)
                    this.disPlayName = disPlayName
                }
            }
            13, 16 -> {
                MysShareBean.imgPost(packageName).apply {
                    if (!title.isNullOrEmpty()) {
                        this.title = title
                    }

                    if (!text.isNullOrEmpty()) {
                        setText(text)
                    }

                    if (!forumId.isNullOrEmpty()) {
                        this.forumId = forumId
                    }

                    if (!topicIdList.isNullOrEmpty()) {
                        for (topicId in topicIdList) {
                            this.addTopic(topicId)
                        }
                    }

                    if (appId.isNotEmpty()) {
                        this.appId = appId
                    }
                    if (gameId.isNotEmpty()) {
                        this.gameId = gameId
                    }
                    addImage(this, imageIdList)
                    this.disPlayName = disPlayName
                }
            }
            19 -> {
                MysShareBean.forward(packageName).apply {
                    if (appId.isNotEmpty()) {
                        this.appId = appId
                    }
                    if (!text.isNullOrEmpty()) {
                        setText(text)
                    }
                    if (!postId.isNullOrEmpty()) {
                        this.postId = postId
                    }
                    if (!instantId.isNullOrEmpty()) {
                        this.instantId = instantId
                    }
                    addImage(this, imageIdList)
                    this.disPlayName = disPlayName
                }
            }
            14, 17 -> {
                // The comment bean takes the post id up front, and a null id becomes an empty
                // string.
                MysShareBean.comment(packageName, postId ?: "").apply {
                    if (!text.isNullOrEmpty()) {
                        setText(text)
                    }
                    addImage(this, imageIdList)
                    this.disPlayName = disPlayName
                }
            }
            18 -> {
                MysShareBean.instant(packageName).apply {
                    if (appId.isNotEmpty()) {
                        this.appId = appId
                    }
                    if (!text.isNullOrEmpty()) {
                        setText(text)
                    }
                    if (!topicIdList.isNullOrEmpty()) {
                        for (
                            topicId in
                            topicIdList
                        ) {
                            this.addTopic(topicId)
                        }
                    }
                    addImage(this, imageIdList)
                    this.disPlayName = disPlayName
                }
            }
            else -> {
                null
            }
        }
    }

    /**
     * The index is the position in the list, so the base64 image at position i is written to
     * share_pic_i with its format. A failed write is logged and skipped. Network URLs are added as
     * remote images, and any other string is added as a local path.
     */
    private fun addImage(bean: MysShareBean, imageList: List<String>) {
        for (index in imageList.indices) {
            imageList[index].let {
                if (ImageUtils.isBase64Image(it)) {
                    //region convert to local image
                    val format = ImageUtils.getBase64ImageFormat(it) ?: "png"
                    val path = getDefaultPath(index, format)
                    if (Utility.convertBase64ToFile(it, path)) {
                        bean.addLocalImage(SDKConfig.instance.activity, path)
                    } else {
                        ComboLog.d("Not supported Base64 converted to storage file $it")
                    }
                    //endregion
                } else if (Utility.isNetworkResource(it)) {
                    bean.addRemoteImage(it)
                } else {
                    bean.addLocalImage(SDKConfig.instance.activity, it)
                }
            }
        }
    }

    /**
     * Type 1 shares text, type 2 shares images together with text, and type 3 shares a web page.
     * Any other type makes no share call and fires no callback. urlCover is used only for type 3.
     */
    private fun doCommonShare(
        type: Int,
        soraSharePlatform: String,
        callback: ShareCallback,
        text: String,
        images: List<ImageEntity>,
        title: String,
        url: String,
        urlCover: String = "",
        comboCallback: IShareModule.IShareCallback?
    ) {
        when (type) {
            1 -> {
                ShareManager.shareText(
                    SDKConfig.instance.activity,
                    soraSharePlatform,
                    callback,
                    text
                )
            }
            2 -> {
                // An empty image list is reported straight to the host callback, not through the
                // core callback, so justCallbackSuccess has no effect on this failure.
                if (images.isEmpty()) {
                    comboCallback?.onShareResult(
                        ShareResult.SHARE_SHARE_FAILED,
                        "share failed | image empty"
                    )

                    return
                }

                ShareManager.shareMultiImages(
                    SDKConfig.instance.activity,
                    soraSharePlatform,
                    callback,
                    images,
                    true,
                    text
                )
            }
            3 -> {
                // The cover is chosen in order. Host code 22 (core "21") with a network cover uses
                // that URL. Otherwise the first image is used, and if there are no images the page
                // is shared without a cover.
                ShareManager.shareWebPage(
                    SDKConfig.instance.activity,
                    soraSharePlatform,
                    callback,
                    title,
                    text,
                    when {
                        // 抖音 IM 渠道优先使用网络封面
                        soraSharePlatform == getSharePlatform(22) &&
                                Utility.isNetworkResource(urlCover) -> {
                            ImageEntity.ofUrl(urlCover)
                        }
                        images.isNotEmpty() -> {
                            images[0]
                        }
                        else -> {
                            null
                        }
                    },
                    url
                )
            }
        }
    }

    /**
     * 获取分享的图片列表
     */
    private fun getShareImages(imageList: JSONArray?): List<ImageEntity> {
        val shareImages = mutableListOf<ImageEntity>()
        if (imageList != null) {
            for (index in 0 until imageList.length()) {
                val item = imageList.getString(index)
                getImageEntity(index, item)?.let {
                    shareImages.add(it)
                }
            }
        }
        return shareImages
    }

    /**
     * A base64 image is written to a file and wrapped as a file entity, with png as the format
     * when none can be read from the data. A network resource becomes a URL entity, and anything
     * else is treated as a file path.
     */
    private fun getImageEntity(index: Int, image: String): ImageEntity? {
        return when {
            ImageUtils.isBase64Image(image) -> {
                val format = ImageUtils.getBase64ImageFormat(image) ?: "png"
                val path = getDefaultPath(index, format)
                if (Utility.convertBase64ToFile(image, path)) {
                    ImageEntity.ofFile(path)
                } else {
                    ComboLog.d("Not supported Base64 converted to storage file")
                    null
                }
            }
            Utility.isNetworkResource(image) -> {
                ImageEntity.ofUrl(image)
            }
            else -> {
                ImageEntity.ofFile(image)
            }
        }
    }

    /**
     * Turns core events into host results and attaches platform and type pairs to failures and
     * cancels. Unsupported, not-installed and failure events are passed on in both modes. With
     * justCallbackSuccess, code 0 is sent when the share starts and the later cancel and success
     * events are dropped. Without it, success is sent only on onShareSuccess.
     */
    private fun getShareCallback(
        platformNum: Int,
        type: Int,
        args: String,
        justCallbackSuccess: Boolean = false,
        comboCallback: IShareModule.IShareCallback?
    ) = object : ShareCallback {
        override fun onShareUnSupported(platform: String, shareType: String, msg: String) {
            comboCallback?.onShareResult(
                ShareResult.SHARE_SHARE_FAILED,
                "share failed because of unsupported platform($platformNum)| $msg"
            ,
                *arrayOf("platform" to platformNum, "type" to type)
            )
        }

        override fun onPlatformNotInstall(platform: String) {
            comboCallback?.onShareResult(
                ShareResult.SHARE_SHARE_NOT_INSTALLED,
                "share failed | App not installed"
            ,
                *arrayOf("platform" to platformNum, "type" to type)
            )
        }

        override fun onShareCancel(platform: String) {
            if (!justCallbackSuccess) {
                comboCallback?.onShareResult(
                    ShareResult.SHARE_SHARE_CANCEL,
                    "share failed | sharing cancelled",
                    *arrayOf("platform" to platformNum, "type" to type)
                )
            }
        }

        override fun onShareFailure(platform: String, code: Int, msg: String) {
            ComboLog.d("onShareFailure(code:$code,msg:$msg)")
            comboCallback?.onShareResult(
                ShareResult.SHARE_SHARE_FAILED,
                "share failed | $code |$msg",
                *arrayOf("platform" to platformNum, "type" to type)
            )
        }

        override fun onShareStart(platform: String) {
            ComboLog.d("onShareStart")
            if (justCallbackSuccess) {
                comboCallback?.onShareResult(0, "share success")
            }
        }

        override fun onShareSuccess(platform: String) {
            if (!justCallbackSuccess) {
                comboCallback?.onShareResult(0, "share success")
            }
        }
    }

    /**
     * 获得分享平台
     */
    private fun getSharePlatform(ownPlatform: Int): String {
        return when (ownPlatform) {
            1 -> "1"
            2 -> {
                // Gives "18" when the QQ object's BypassApproval is true and "2" when it is false.
                // If the file, object or key is missing, getJSONObject or getBoolean throws and
                // the catch also returns "18".
                try {
                    val qqByPassConfig = JSONObject(
                        ComboApplication.getContext().assets.open("share_config.json")
                            .bufferedReader().use { it.readText() }
                    ).getJSONObject("QQ").getBoolean("BypassApproval")
                    if (qqByPassConfig) "18" else "2"
                } catch (e: Exception) {
                    ComboLog.d("Caught error when share", e)
                    "18"
                }
            }
            3 -> "16"
            4 -> "4"
            5 -> "5"
            6 -> "6"
            7 -> "17"
            8 -> "8"
            9 -> "9"
            10 -> "10"
            11 -> "11"
            12, 13, 14, 18, 19 -> "12"
            15, 16, 17 -> "14"
            20 -> "15"
            21 -> {
                // use_intent starts as true and stays true if the file or the DouYin object is
                // missing, which gives "22". If the object sets the flag to false or leaves it
                // out, optBoolean gives false and the result is "20".
                var use_intent = true
                try {
                    JSONObject(
                        ComboApplication.getContext().assets.open("share_config.json")
                            .bufferedReader().use { it.readText() }
                    ).optJSONObject("DouYin")?.let {
                        use_intent = it.optBoolean("use_intent")
                    }
                } catch (ignore: Exception) {
                }
                if (!use_intent) {
                    "20"
                } else {
                    "22"
                }
            }
            22 -> "21"
            23 -> "23"
            else -> throw IllegalArgumentException("Not found platform: $ownPlatform")
        }
    }

    /**
     * 获得默认路径
     */
    private fun getDefaultPath(index: Int, imageFormat: String): String {
        val fileName = "share_pic_${index}.${imageFormat}"
        ComboLog.d("fileName: $fileName")
        var bSdCardExist = false
        val state = Environment.getExternalStorageState()
        bSdCardExist = TextUtils.equals(state, Environment.MEDIA_MOUNTED)
        val path = if (bSdCardExist) {
            //读外部存储
            SDKConfig.instance.activity.getExternalFilesDir(null)
        } else {
            //读内部存储
            SDKConfig.instance.activity.filesDir
        }
        return path?.absolutePath + "/" + fileName
    }

    /**
     * Returns a JSON array string of the host codes whose keys exist in share_config.json, in a
     * fixed order. For example, the keys QQ, Wechat and WechatByPass give "[2,3,3,7]", with 3
     * listed twice. A read or parse error gives "[]".
     */
    fun usableShareChannels(): String {
        try {
            val shareJsonObject = JSONObject(
                ComboApplication.getContext().assets.open("share_config.json")
                    .bufferedReader().use { it.readText() }
            )
            val platformString = JSONArray()
            if (shareJsonObject.has("SinaWeibo")) {
                platformString.put(1)
            }

            if (shareJsonObject.has("QQ")) {
                platformString.put(2)
            }

            if (shareJsonObject.has("Wechat")) {
                platformString.put(3)
            }

            if (shareJsonObject.has("Twitter")) {
                platformString.put(4)
            }

            if (shareJsonObject.has("KakaoStory")) {
                platformString.put(5)
            }

            if (shareJsonObject.has("QZone")) {
                platformString.put(6)
            }

            if (shareJsonObject.has("WechatMoments")) {
                platformString.put(7)
            }
            if (shareJsonObject.has("WechatByPass")) {
                //  Wechat 与 WechatByPass 同属于渠道 3
                platformString.put(3)
                //  WechatMoments 与 WechatByPass 同属于渠道 7
                platformString.put(7)
            }

            if (shareJsonObject.has("Facebook")) {
                platformString.put(8)
            }

            if (shareJsonObject.has("Instagram")) {
                platformString.put(9)
            }

            if (shareJsonObject.has("WhatsApp")) {
                platformString.put(10)
            }

            if (shareJsonObject.has("FacebookMessenger")) {
                platformString.put(11)
            }

            // One config key enables five forum codes at once, which matches the five codes that
            // getSharePlatform maps to "12".
            if (shareJsonObject.has("MiHoYoMYS")) {
                platformString.put(12)
                platformString.put(13)
                platformString.put(14)
                platformString.put(18)
                platformString.put(19)
            }

            if (shareJsonObject.has("HoYoLabMix")) {
                platformString.put(15)
            }

            if (shareJsonObject.has("HoYoLabPic")) {
                platformString.put(16)
            }

            if (shareJsonObject.has("HoYoLabComment")) {
                platformString.put(17)
            }

            if (shareJsonObject.has("Bilibili")) {
                platformString.put(20)
            }

            // Code 21 is listed when use_intent is false, or when the device runs Android 7.0 (API
            // 24) or later. Code 22 is listed only when use_intent is false. A DouYin key that is
            // not an object leaves use_intent true.
            if (shareJsonObject.has("DouYin")) {
                var use_intent = true
                shareJsonObject.optJSONObject("DouYin")?.let {
                    use_intent = it.optBoolean("use_intent")
                }
                if (!use_intent || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 请使用新版的平台方案，即7.0及以上的平台方案或者新版直连方案
                    platformString.put(21)
                }
                if (!use_intent) {
                    platformString.put(22)
                }
            }

            if (shareJsonObject.has("tiktok")) {
                platformString.put(23)
            }

            return platformString.toString()
        } catch (e: Exception) {
            ComboLog.d("Caught error when share", e)
        }

        return JSONArray().toString()
    }

    /**
     * 是否为米游社HoYoLab分享渠道
     */
    private fun isHoYoLabShare(ownPlatform: Int): Boolean {
        // Codes 15 to 17 take the hoyolabShare path and the "14" core string.
        return ownPlatform == 17 || ownPlatform == 15 || ownPlatform == 16
    }

    /**
     * 是否为米游社分享渠道
     */
    private fun isHyperionShare(ownPlatform: Int): Boolean {
        // Codes 12, 13, 14, 18 and 19 take the hyperionShare path and the "12" core string.
        return ownPlatform == 14 || ownPlatform == 12 || ownPlatform == 13 || ownPlatform == 18 || ownPlatform == 19
    }

    /**
     * 是否为微信分享渠道
     */
    private fun isWeChatShare(ownPlatform: Int):Boolean {
        return ownPlatform == 3 || ownPlatform == 7
    }

    /**
     * instance is taken from HandlerHolder, whose single ShareHandler is created when the holder
     * object is first used.
     */
    companion object {

        var instance = HandlerHolder.holder

    }

    private object HandlerHolder {
        val holder = ShareHandler()
    }
}
