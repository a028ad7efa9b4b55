/*
 * Wraps a JSON string as an OkHttp request body; the UTF-8 bytes are computed once at
 * construction, so the reported length and the written bytes always match.
 */
package com.quaretor.component.net.body

import com.alibaba.fastjson.JSONObject
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

/** A JSON request body. */
class JsonBody(val json: String) : RequestBody() {

    /**
     * A null object sends {}.
     */
    constructor(json: JSONObject?) : this(json?.toJSONString() ?: "{}")

    private val bytes = json.toByteArray(Charsets.UTF_8)

    override fun contentType(): MediaType? = MediaType.parse("application/json; charset=utf-8")

    override fun contentLength(): Long = bytes.size.toLong()

    override fun writeTo(sink: BufferedSink) {
        sink.write(bytes)
    }

    override fun toString(): String = json
}
