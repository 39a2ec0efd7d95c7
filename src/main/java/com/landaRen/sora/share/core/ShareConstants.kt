/*
 * Groups shared constants for the share module: file size limits per platform, the class names of
 * the platform implementations, and string ids for platforms and share types. It also holds
 * negative integer error codes.
 */
package com.landaren.sora.share.core

object ShareConstants {

    const val META_KEY_FILE_PROVIDER = "ShareFileProvider"

    /**
     * This is a plain count of 32,000, not a binary multiple like the FileLimit values.
     */
    const val MAX_SIZE_OF_THUMB = 32000L

    /**
     * All limits are in bytes, for example 2 * 1024 * 1024 = 2,097,152. The long suffix keeps the
     * constants typed as Long.
     */
    object FileLimit {
        const val SinaWeibo = 2 * 1024 * 1024L

        const val TWITTER = 3 * 1024 * 1024L

        const val WeChat = 10 * 1024 * 1024L
        const val WeChatMoments = 10 * 1024 * 1024L

        const val QQ = 5 * 1024 * 1024L

        const val MiHoYoPIC = 2 * 1024 * 1024L
        const val MiHoYoMIX = 2 * 1024 * 1024L
        const val MiHoYoComment = 2 * 1024 * 1024L

        const val HoYoLabPIC = 10 * 1024 * 1024L
    }

    /**
     * Lists 23 fully qualified class names as plain strings, so a renamed or moved platform class
     * is not caught at compile time.
     */
    val PLATFORMS = listOf(
        "com.landaren.sora.share.weibo.WeiboPlatform",
        "com.landaren.sora.share.qq.QQPlatform",
        "com.landaren.sora.share.weixin.WeixinFriendPlatform",
        "com.landaren.sora.share.twitter.TwitterPlatform",
        "com.landaren.sora.share.kakao.KakaoStoryPlatform",
        "com.landaren.sora.share.qq.QZonePlatform",
        "com.landaren.sora.share.weixin.WeixinTimelinePlatform",
        "com.landaren.sora.share.facebook.FacebookPlatform",
        "com.landaren.sora.share.instagram.InstagramPlatform",
        "com.landaren.sora.share.whatsapp.WhatsAppPlatform",
        "com.landaren.sora.share.facebook.MessengerPlatform",
        "com.landaren.sora.share.hyperion.HyperionPlatform",
        "com.landaren.sora.share.reddit.RedditPlatform",
        "com.landaren.sora.share.hoyolab.HoyolabPlatform",
        "com.landaren.sora.share.bilibili.BiliSharePlatform",
        "com.landaren.sora.share.weixin.bypass.WeiXinBypassFriendPlatform",
        "com.landaren.sora.share.weixin.bypass.WeiXinBypassTimelinePlatform",
        "com.landaren.sora.share.qq.bypass.QQByPassPlatform",
        "com.landaren.sora.share.qq.bypass.QZoneByPassPlatform",
        "com.landaren.sora.share.douyin.DouyinPlatform",
        "com.landaren.sora.share.douyin.DouyinIMPlatform",
        "com.landaren.sora.share.douyin.DouyinIntentPlatform",
        "com.landaren.sora.share.tiktok.TikTokPlatform",
    )

    /**
     * Ids are strings, not numbers, and are declared out of numeric order. Together the 23 values
     * cover "1" through "23" with no repeats, so a new platform needs an unused value.
     */
    object SharePlatformConst {
        const val SINA_WEIBO = "1"
        const val WECHAT_FRIENDS = "3"
        const val WECHAT_TIMELINE = "7"
        const val QQ_FRIENDS = "2"
        const val QQ_ZONE = "6"
        const val WECHAT_FRIENDS_BYPASS = "16"
        const val WECHAT_TIMELINE_BYPASS = "17"
        const val QQ_FRIENDS_BYPASS = "18"
        const val QQ_ZONE_BYPASS = "19"
        const val DOUYIN = "20"
        const val DOUYIN_IM = "21"
        const val DOUYIN_INTENT = "22"
        const val TIKTOK = "23"
        const val KAKAO_STORY = "5"

        const val TWITTER = "4"
        const val FACEBOOK = "8"
        const val INSTAGRAM = "9"
        const val WHATSAPP = "10"
        const val MESSENGER = "11"
        const val REDDIT ="13"

        // 米游社
        const val HYPERION = "12"
        const val HOYOLAB = "14"

        // biliBili
        const val BILIBILI = "15"
    }

    /**
     * Share type ids run from "1" to "6" as strings. "4" and "6" are tied to one platform each.
     */
    object ShareTypeConst {
        const val TEXT = "1"

        const val IMAGE = "2"
        const val WEB_PAGE = "3"

        // 米游社专用
        const val HYPERION = "4"

        // 多图分享
        const val MULTI_IMAGES = "5"

        // biliBili专用
        const val BILI_BILI = "6"
    }

    /**
     * Error codes are negative integers from -1 to -4.
     */
    object ShareError {
        const val ERROR_UNKNOWN = -1
        const val ERROR_ARGUMENT = -2
        const val ERROR_CALL_INIT_FIRST = -3
        const val ERROR_QQ_CANNOT_SHARE_TEXT = -4
    }
}
