/*
 * Stand-in for the Facebook SDK's share content models: plain values, parcelled as their class
 * name and JSON. Uris are kept as strings.
 */
package com.facebook.share.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

abstract class ShareContent<P, E> : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Writes the class name and then Gson JSON of the object, not the SDK's field-by-field parcel
     * format; createFromParcel reads both back in that order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(javaClass.name)
        dest.writeString(Gson().toJson(this))
    }

    /**
     * One CREATOR serves every subclass and rebuilds the concrete class by name; in the SDK each
     * content class has its own CREATOR.
     */
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ShareContent<*, *>> {
            override fun createFromParcel(source: Parcel): ShareContent<*, *> {
                val type = Class.forName(source.readString()!!)
                return Gson().fromJson(source.readString(), type) as ShareContent<*, *>
            }
            override fun newArray(size: Int) = arrayOfNulls<ShareContent<*, *>>(size)
        }
    }
}

class ShareLinkContent private constructor(val contentUrl: String?, val quote: String?) :
    ShareContent<ShareLinkContent, ShareLinkContent.Builder>() {
    class Builder {
        private var url: String? = null
        private var quote: String? = null
        fun setContentUrl(url: Uri?) = apply { this.url = url?.toString() }
        fun setQuote(quote: String?) = apply { this.quote = quote }
        fun build() = ShareLinkContent(url, quote)
    }
}

/**
 * Holds only an image URL and is not Parcelable; the SDK's SharePhoto can also take a bitmap and
 * is parcelled.
 */
class SharePhoto private constructor(val imageUrl: String?) {
    class Builder {
        private var url: String? = null
        fun setImageUrl(url: Uri?) = apply { this.url = url?.toString() }
        fun build() = SharePhoto(url)
    }
}

class SharePhotoContent private constructor(val photos: List<SharePhoto>) :
    ShareContent<SharePhotoContent, SharePhotoContent.Builder>() {
    class Builder {
        private val photos = ArrayList<SharePhoto>()
        fun addPhoto(photo: SharePhoto) = apply { photos.add(photo) }
        fun build() = SharePhotoContent(photos)
    }
}

class SoraShareMessengerURLActionButton private constructor(val title: String?, val url: String?, val isMessengerExtensionURL: Boolean) {
    class Builder {
        private var title: String? = null
        private var url: String? = null
        private var extension = false
        fun setTitle(title: String?) = apply { this.title = title }
        fun setUrl(url: Uri?) = apply { this.url = url?.toString() }
        fun setIsMessengerExtensionURL(extension: Boolean) = apply { this.extension = extension }
        fun build() = SoraShareMessengerURLActionButton(title, url, extension)
    }
}

class ShareMessengerGenericTemplateElement private constructor(
    val title: String?, val subtitle: String?, val imageUrl: String?, val button: SoraShareMessengerURLActionButton?
) {
    class Builder {
        private var title: String? = null
        private var subtitle: String? = null
        private var imageUrl: String? = null
        private var button: SoraShareMessengerURLActionButton? = null
        fun setTitle(title: String?) = apply { this.title = title }
        fun setSubtitle(subtitle: String?) = apply { this.subtitle = subtitle }
        fun setImageUrl(url: Uri?) = apply { this.imageUrl = url?.toString() }
        fun setButton(button: SoraShareMessengerURLActionButton?) = apply { this.button = button }
        fun build() = ShareMessengerGenericTemplateElement(title, subtitle, imageUrl, button)
    }
}

class ShareMessengerGenericTemplateContent private constructor(val element: ShareMessengerGenericTemplateElement?, val pageId: String?) :
    ShareContent<ShareMessengerGenericTemplateContent, ShareMessengerGenericTemplateContent.Builder>() {
    class Builder {
        private var element: ShareMessengerGenericTemplateElement? = null
        private var pageId: String? = null
        fun setGenericTemplateElement(element: ShareMessengerGenericTemplateElement) = apply { this.element = element }
        fun setPageId(pageId: String?) = apply { this.pageId = pageId }
        fun build() = ShareMessengerGenericTemplateContent(element, pageId)
    }
}
