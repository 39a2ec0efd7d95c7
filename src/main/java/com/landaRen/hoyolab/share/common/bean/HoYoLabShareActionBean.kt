/*
 * Carries one share action (its type, title, content, post, classify and topic ids, package and
 * display names, and an error flag) between Android components as a Parcelable. writeToParcel
 * writes the fields in a fixed order and hands the type and content to their own writers. CREATOR
 * rebuilds the bean by reading back in exactly that order.
 */
package com.landaren.hoyolab.share.common.bean

import android.os.Parcel
import android.os.Parcelable

data class HoYoLabShareActionBean(
    var shareType: ShareType = ShareType.MIX,
    var title:String = "",
    var content:ContentBean = ContentBean(),
    var postId:String = "",
    var classifyId:String = "",
    var topicIds:List<String> = listOf(),
    var packageName:String = "",
    var shouldError:Boolean = false,
    var displayName:String = ""
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        shareType.writeToParcel(parcel, flags)
        parcel.writeString(title)
        content.writeToParcel(parcel, flags)
        parcel.writeString(postId)
        parcel.writeString(classifyId)
        parcel.writeStringList(topicIds)
        parcel.writeString(packageName)
        // The flag travels as an int, 1 for true and 0 for false. Reading treats any nonzero value
        // as true.
        parcel.writeInt(if (shouldError) 1 else 0)
        parcel.writeString(displayName)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<HoYoLabShareActionBean> {
            override fun createFromParcel(`in`: Parcel): HoYoLabShareActionBean {
                // Arguments are read by position in the same order writeToParcel used, so moving a
                // field on one side shifts every later field. Each !! throws if a string or list
                // reads back as null.
                return HoYoLabShareActionBean(
                    ShareType.CREATOR.createFromParcel(`in`),
                    `in`.readString()!!,
                    ContentBean.CREATOR.createFromParcel(`in`),
                    `in`.readString()!!,
                    `in`.readString()!!,
                    `in`.createStringArrayList()!!,
                    `in`.readString()!!,
                    `in`.readInt() != 0,
                    `in`.readString()!!
                )
            }

            override fun newArray(size: Int): Array<HoYoLabShareActionBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
