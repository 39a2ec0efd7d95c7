/*
 * Carries a share's text, image list and link list across a Parcel, written and read in that same
 * order.
 */
package com.landaren.hoyolab.share.common.bean

import android.os.Parcel
import android.os.Parcelable

/** The body of a HoYoLAB share: text, image links and links. */
class ContentBean(
    txt: String = "",
    imgList: List<String> = listOf(),
    linkList: MutableList<LinkBean> = mutableListOf()
) : Parcelable {
    var text: String = txt
    var img: List<String> = imgList
    var linkBean: MutableList<LinkBean> = linkList

    override fun describeContents(): Int = 0

    /** Order must match CREATOR's reads. */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeStringList(img)
        parcel.writeTypedList(linkBean)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ContentBean> {
            // Reads in write order; the !! checks hold because writeToParcel writes a non-null
            // text and non-null lists.
            override fun createFromParcel(source: Parcel): ContentBean = ContentBean(
                source.readString()!!,
                source.createStringArrayList()!!,
                source.createTypedArrayList(LinkBean.CREATOR)!!
            )

            override fun newArray(size: Int): Array<ContentBean?> = arrayOfNulls(size)
        }
    }
}
