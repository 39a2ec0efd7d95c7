/*
 * Holds a link URL and its display text, and parcels them as two strings that are written and read
 * in the same order.
 */
package com.landaren.hoyolab.share.common.bean

import android.os.Parcel
import android.os.Parcelable

data class LinkBean(
    var linkUrl:String = "",
    var linkContent:String = ""
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(linkUrl)
        parcel.writeString(linkContent)
    }

    companion object{
        @JvmField
        val CREATOR = object : Parcelable.Creator<LinkBean>{
            override fun createFromParcel(source: Parcel): LinkBean {
                // Reading follows the write order, linkUrl then linkContent. The !! throws if
                // either string comes back null.
                return LinkBean(
                    source.readString()!!,
                    source.readString()!!
                )
            }

            override fun newArray(size: Int): Array<LinkBean?> {
                return arrayOfNulls(size)
            }

        }
    }
}
