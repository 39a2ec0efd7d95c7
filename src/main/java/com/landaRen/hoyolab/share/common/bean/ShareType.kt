/*
 * Lists the share kinds and makes them Parcelable by writing the constant's name as a single
 * string.
 */
package com.landaren.hoyolab.share.common.bean

import android.os.Parcel
import android.os.Parcelable

enum class ShareType:Parcelable{
    MIX,PIC,COMMENT;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ShareType>{
            override fun createFromParcel(`in`: Parcel): ShareType {
                // valueOf throws IllegalArgumentException if the name read matches none of MIX,
                // PIC or COMMENT, and the !! throws on a null string.
                return ShareType.valueOf(`in`.readString()!!)
            }

            override fun newArray(size: Int): Array<ShareType?> {
                return arrayOfNulls(size)
            }

        }
    }
}
