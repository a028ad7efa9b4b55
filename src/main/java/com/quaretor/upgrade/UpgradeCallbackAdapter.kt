/*
 * Bridges the generic HTTP callback to IUMPAppUpgradeCallback, passing failures through unchanged.
 */
package com.quaretor.upgrade

import com.quaretor.component.net.api.listener.IUMPHttpCallback
import com.quaretor.upgrade.model.UMPAppUpgradeResponse
import java.lang.reflect.Type

class UpgradeCallbackAdapter internal constructor(private val callback: IUMPAppUpgradeCallback) : IUMPHttpCallback {
    override fun onFail(e: Exception) {
        callback.onFail(e)
    }

    override fun getResponseType(): Type = UMPAppUpgradeResponse::class.java

    /**
     * The cast assumes the result has the type reported by getResponseType, and any other object
     * throws ClassCastException.
     */
    override fun onSucceed(o: Any) {
        callback.onSucceed(o as UMPAppUpgradeResponse)
    }
}
