/*
 * Gathers the parts of one OkHttp request and builds it; NetClient passes a fresh instance to each
 * request-config lambda and then calls build. Headers replace by name regardless of case, queries
 * keep their order and duplicates, and a set body makes the request a POST, else it is a GET.
 */
package com.landaren.combo.net.okhttp

import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Collects a request's queries, headers and body; a body makes the request a POST. */
class OkHttpRequestBuilder(val url: String) {
    private val headers = LinkedHashMap<String, String>()
    private val queries = ArrayList<Pair<String, String?>>()
    private var body: RequestBody? = null

    fun header(name: String, value: String): OkHttpRequestBuilder {
        // Removes a key matching ignoring case first, so setting "content-type" and then
        // "Content-Type" leaves one entry, under the newer spelling.
        headers.keys.firstOrNull { it.equals(name, true) }?.let { headers.remove(it) }
        headers[name] = value
        return this
    }

    fun headers(vararg pairs: Pair<String?, String?>): OkHttpRequestBuilder {
        // Pairs with a null name or a null value are skipped.
        pairs.forEach { (k, v) -> if (k != null && v != null) header(k, v) }
        return this
    }

    fun headers(map: Map<String?, String?>): OkHttpRequestBuilder = headers(*map.toList().toTypedArray())

    fun removeHeader(name: String): OkHttpRequestBuilder {
        headers.keys.filter { it.equals(name, true) }.forEach { headers.remove(it) }
        return this
    }

    fun query(name: String, value: String?): OkHttpRequestBuilder {
        queries.add(name to value)
        return this
    }

    /** Adds the queries ordered by name. */
    fun sortQueries(vararg pairs: Pair<String, String?>): OkHttpRequestBuilder {
        // Only the given pairs are sorted; they go after any queries already added.
        pairs.sortedBy { it.first }.forEach { queries.add(it) }
        return this
    }

    /** Posts the map as a JSON body. */
    fun post(params: Map<String, Any?>): OkHttpRequestBuilder {
        body = gson.toJson(params).toRequestBody(JSON)
        return this
    }

    /** Posts the text as it is; its content type comes from the headers. */
    fun body(text: String): OkHttpRequestBuilder {
        body = text.toRequestBody(null)
        return this
    }

    /** The headers set so far. */
    fun headerMap(): Map<String, String> = LinkedHashMap(headers)

    fun build(): Request {
        // toHttpUrl throws IllegalArgumentException on a malformed url; a null query value adds
        // the name with no value.
        val httpUrl = url.toHttpUrl().newBuilder().apply { queries.forEach { addQueryParameter(it.first, it.second) } }.build()
        val builder = Request.Builder().url(httpUrl)
        headers.forEach { (k, v) -> builder.header(k, v) }
        body?.let { builder.post(it) }
        return builder.build()
    }

    companion object {
        private val gson = Gson()
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
