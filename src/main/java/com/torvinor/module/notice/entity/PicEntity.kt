/*
 * Holds one popup notice image with its id, image, link and mode.
 */
package com.torvinor.module.notice.entity

/**
 * 公告弹图实体类
 */
class PicEntity {
    var id: Int = 0
    var img: String = ""
    var url: String = ""

    // 弹图模式，3:不希望打扰我
    var mode = 0
}
