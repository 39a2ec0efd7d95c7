/*
 * Bundles share inputs. Every field defaults to empty, null or false, so callers set only what
 * they need.
 */
package com.landaren.sora.share.core

data class ShareData(
    val title :String = "",
    val content :String = "",
    val img: ImageEntity? = null,
    val link :String = "",
    val mysShareBean :MysShareBean? = null,
    val biliShareAction: BiliShareAction? = null,
    val images :List<ImageEntity>? = null,
    val autoDegrade :Boolean = false,
)
