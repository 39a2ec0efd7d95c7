/* Stand-in for Glide's Transition (see com.bumptech.glide.Glide); the stand-in runs none. */
package com.bumptech.glide.request.transition

interface Transition<R>
