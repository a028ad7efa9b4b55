/*
 * Stores header name-value pairs and ignores puts with a null name or value; getHeaderNames
 * returns the map's live key view, not a copy.
 */
package com.quaretor.component.net.request

/**
 * 请求头
 */
class RequestHeaders {

    @JvmField
    val headers: HashMap<String, String> = HashMap()

    fun getHeader(name: String?): String? {
        return if (name == null) null else headers[name]
    }

    fun getHeaderNames(): Set<String> {
        return headers.keys
    }

    fun putHeader(name: String?, value: String?) {
        if (name == null || value == null) return
        headers[name] = value
    }
}
