/* Stand-in for the Facebook SDK's Sharer: the result of a share. */
package com.facebook.share

interface Sharer {
    class Result(val postId: String?)
}
