/*
 * Collects the parts of one okhttp Request and only assembles them in build, so the setters can be
 * called in any order. Queries keep the order they were added in and allow repeated names. Headers
 * keep one value per name, and the last one set wins. A non-null body makes the request a JSON
 * POST; otherwise it is a GET.
 */
package com.landaren.combo.net.okhttp

import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Builds one request: queries, headers, and GET or a JSON POST body. */
class OkHttpRequestBuilder(val url: String) {
    private val queries = ArrayList<Pair<String, String?>>()
    private val headers = LinkedHashMap<String, String>()
    private var body: Map<String, Any?>? = null

    fun query(name: String, value: String?): OkHttpRequestBuilder {
        queries.add(name to value)
        return this
    }

    /** Adds the queries in the order of their names. */
    fun sortQueries(vararg pairs: Pair<String, String?>): OkHttpRequestBuilder {
        // Sorts only this call's pairs and appends them after any earlier queries. For example,
        // query("z") then sortQueries(b, a) gives z, a, b.
        pairs.sortedBy { it.first }.forEach { queries.add(it) }
        return this
    }

    fun header(name: String, value: String): OkHttpRequestBuilder {
        headers[name] = value
        return this
    }

    fun headers(vararg pairs: Pair<String, String>): OkHttpRequestBuilder {
        pairs.forEach { headers[it.first] = it.second }
        return this
    }

    fun get(): OkHttpRequestBuilder {
        body = null
        return this
    }

    fun post(params: Map<String, Any?>): OkHttpRequestBuilder {
        body = params
        return this
    }

    fun build(): Request {
        // toHttpUrl throws IllegalArgumentException when the url is malformed.
        val httpUrl = url.toHttpUrl().newBuilder()
        queries.forEach { httpUrl.addQueryParameter(it.first, it.second) }
        val builder = Request.Builder().url(httpUrl.build())
        headers.forEach { (name, value) -> builder.header(name, value) }
        // A new Gson serializes the map at build time, so map changes made before build are
        // included.
        body?.let { builder.post(Gson().toJson(it).toRequestBody(JSON)) }
        return builder.build()
    }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
