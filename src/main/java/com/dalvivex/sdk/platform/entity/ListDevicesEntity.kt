/*
 * Carries a list of DeviceInfoEntity items plus a latest id, and moves them through Android
 * Parcels. writeToParcel and the Parcel constructor must handle the two fields in the same order.
 * Instance members check the companion's m__m director, while the creator's methods check
 * creatorDirector, each with its own index, before the local code runs.
 */
package com.dalvivex.sdk.platform.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class ListDevicesEntity() : Parcelable {
    /**
     * Starts as an empty list but may become null, for example after a null list is unparceled.
     */
    var devices: ArrayList<DeviceInfoEntity>? = ArrayList()
        get() {
            val director = m__m
            if (director != null && director.isRedirect(0)) {
                return director.invocationDispatch(0, this, *ArrayHelper.EMPTY) as ArrayList<DeviceInfoEntity>?
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(1)) {
                director.invocationDispatch(1, this, value)
                return
            }
            field = value
        }

    @Expose
    @SerializedName("latest_id")
    var latestId: Long = 0L
        get() {
            val director = m__m
            if (director != null && director.isRedirect(2)) {
                return director.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Long
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(3)) {
                director.invocationDispatch(3, this, value)
                return
            }
            field = value
        }

    constructor(parcel: Parcel) : this() {
        // Assigns through the setters, so a redirected setter also receives unparceled values.
        // Devices are read before latestId to mirror writeToParcel.
        devices = parcel.createTypedArrayList(DeviceInfoEntity.Companion.CREATOR)
        latestId = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, parcel, flags)
            return
        }
        // A null list is written as a negative count, which createTypedArrayList reads back as
        // null.
        parcel.writeTypedList(devices)
        parcel.writeLong(latestId)
    }

    override fun describeContents(): Int {
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            return director.invocationDispatch(5, this, *ArrayHelper.EMPTY) as Int
        }
        // Zero declares that the parcel holds no special objects such as file descriptors.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ListDevicesEntity> {
        // Hotfix director for the entity's own members
        @JvmField
        var m__m: RuntimeDirector? = null

        // Hotfix director for the creator's members
        @JvmField
        var creatorDirector: RuntimeDirector? = null

        override fun createFromParcel(parcel: Parcel): ListDevicesEntity {
            val director = creatorDirector
            if (director != null && director.isRedirect(0)) {
                return director.invocationDispatch(0, this, parcel) as ListDevicesEntity
            }
            return ListDevicesEntity(parcel)
        }

        override fun newArray(size: Int): Array<ListDevicesEntity?> {
            val director = creatorDirector
            if (director != null && director.isRedirect(1)) {
                return director.invocationDispatch(1, this, size) as Array<ListDevicesEntity?>
            }
            // Returns size null slots for the caller to fill.
            return arrayOfNulls(size)
        }
    }
}
