package com.landaRen.support.http

import okhttp3.Interceptor
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import okio.GzipSink
import okio.buffer

/** Gzips request bodies that aren't encoded yet and marks them Content-Encoding: gzip. */
class GzipRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val body = original.body
        if (body == null || original.header("Content-Encoding") != null) {
            return chain.proceed(original)
        }
        // Compressed into memory first, so the request keeps a Content-Length.
        val buffer = Buffer()
        GzipSink(buffer).buffer().use { body.writeTo(it) }
        val gzipped = buffer.readByteString().toRequestBody(body.contentType())
        return chain.proceed(
            original.newBuilder().header("Content-Encoding", "gzip").method(original.method, gzipped).build()
        )
    }
}
