/*
 * Carries a device record that maps to JSON keys and can travel between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel must agree on field order (an int, a long,
 * then three strings) because a Parcel is read back by position. Each accessor and method may hand
 * its call to invocationDispatch on the shared static m__m under its own index from 0 to 11. The
 * nested CREATOR checks a separate m__m with indices 0 and 1.
 */
package com.dalvivex.sdk.platform.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class DeviceInfoEntity() : Parcelable {
    companion object {
        // Hotfix hook; the patch runtime sets this field by name
        @JvmField
        var m__m: RuntimeDirector? = null

        @JvmField
        val CREATOR: CREATOR = CREATOR()
    }

    /**
     * client starts at -1, carries no JSON annotation, and is still written to and read from
     * Parcels like the other fields.
     */
    var client = -1
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY) as Int
            } else field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(1, this, value)
            } else {
                field = value
            }
        }

    @SerializedName("created_at")
    @Expose
    var createdTime: Long = 0
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                // A null dispatch result makes the cast to Long throw, so a redirect here must
                // return a Long.
                runtimeDirector.invocationDispatch(2, this, ArrayHelper.EMPTY) as Long
            } else field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                runtimeDirector.invocationDispatch(3, this, value)
            } else {
                field = value
            }
        }

    @SerializedName("device_id")
    @Expose
    var deviceId: String? = ""
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
                runtimeDirector.invocationDispatch(4, this, ArrayHelper.EMPTY) as String?
            } else field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
                runtimeDirector.invocationDispatch(5, this, value)
            } else {
                field = value
            }
        }

    @SerializedName("device_model")
    @Expose
    var deviceModel: String? = ""
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
                runtimeDirector.invocationDispatch(6, this, ArrayHelper.EMPTY) as String?
            } else field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
                runtimeDirector.invocationDispatch(7, this, value)
            } else {
                field = value
            }
        }

    @SerializedName("device_name")
    @Expose
    var deviceName: String? = ""
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
                runtimeDirector.invocationDispatch(8, this, ArrayHelper.EMPTY) as String?
            } else field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
                runtimeDirector.invocationDispatch(9, this, value)
            } else {
                field = value
            }
        }

    /**
     * Assigns through the setters, so a redirected setter at index 1, 3, 5, 7 or 9 receives the
     * value read here and the backing field stays at its default. Swapping two reads, for example
     * client and createdTime, would shift every later read.
     */
    constructor(parcel: Parcel) : this() {
        client = parcel.readInt()
        createdTime = parcel.readLong()
        deviceId = parcel.readString()
        deviceModel = parcel.readString()
        deviceName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            // A redirected call writes nothing here, so the dispatched code must write all five
            // values in the order the Parcel constructor reads them.
            runtimeDirector.invocationDispatch(10, this, parcel, flags)
        } else {
            parcel.writeInt(client)
            parcel.writeLong(createdTime)
            parcel.writeString(deviceId)
            parcel.writeString(deviceModel)
            parcel.writeString(deviceName)
        }
    }

    override fun describeContents(): Int {
        val runtimeDirector = m__m
        // 0 means the flattened object holds no file descriptors.
        return if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
            runtimeDirector.invocationDispatch(11, this, ArrayHelper.EMPTY) as Int
        } else 0
    }

    /**
     * Its methods check the creator's own m__m, not the entity's, so indices 0 and 1 here are
     * separate from the entity's 0 and 1.
     */
    class CREATOR : Parcelable.Creator<DeviceInfoEntity> {
        companion object {
            // Hotfix hook; the patch runtime sets this field by name
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        override fun createFromParcel(parcel: Parcel): DeviceInfoEntity {
            val creatorRuntimeDirector = m__m
            return if (creatorRuntimeDirector != null && creatorRuntimeDirector.isRedirect(0)) {
                creatorRuntimeDirector.invocationDispatch(0, this, parcel) as DeviceInfoEntity
            } else DeviceInfoEntity(parcel)
        }

        override fun newArray(size: Int): Array<DeviceInfoEntity?> {
            val creatorRuntimeDirector = m__m
            return if (creatorRuntimeDirector != null && creatorRuntimeDirector.isRedirect(1)) {
                // arrayOfNulls returns an array of the requested size with every slot null, as
                // Parcelable.Creator.newArray expects.
                creatorRuntimeDirector.invocationDispatch(1, this, size) as Array<DeviceInfoEntity?>
            } else arrayOfNulls(size)
        }
    }
}
