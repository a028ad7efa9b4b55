package com.quaretor.component.net.request

import okhttp3.Call

/** The call of a request; a retry puts its new call here, so the next retry clones the current one. */
class RequestCall(@Volatile private var call: Call) {

    /**
     * An OkHttp call can run only once, so each retry needs a clone.
     */
    fun clone(): Call = call.clone()

    fun updateCall(newCall: Call) {
        call = newCall
    }
}
