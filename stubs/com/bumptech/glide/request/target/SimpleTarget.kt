/* Stand-in for Glide's SimpleTarget (see com.bumptech.glide.Glide). */
package com.bumptech.glide.request.target

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.transition.Transition

abstract class SimpleTarget<R> {
    /**
     * Resource nullable here; Glide's is non-null.
     */
    abstract fun onResourceReady(resource: R?, transition: Transition<in R>?)

    open fun onLoadFailed(errorDrawable: Drawable?) {
    }
}
