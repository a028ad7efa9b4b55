/*
 * Stores non-null parameter values by key and ignores puts with a null key or value; enabled
 * starts false, and getParamNames returns the map's live key view.
 */
package com.quaretor.component.net.request

/**
 * 请求参数
 */
class RequestParams {

    @JvmField
    var enabled: Boolean = false

    @JvmField
    val params: HashMap<String, Any> = HashMap()

    fun getParam(key: String?): Any? {
        return if (key == null) null else params[key]
    }

    fun getParamNames(): Set<String> {
        return params.keys
    }

    fun putParam(key: String?, value: Any?) {
        if (key == null || value == null) return
        params[key] = value
    }
}
