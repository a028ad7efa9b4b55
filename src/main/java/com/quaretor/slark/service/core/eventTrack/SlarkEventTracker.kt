/*
 * Stamps each outgoing event with common context, logs it, and hands it to the first ITrackEvent
 * that ServiceLoaderHelper finds.
 */
package com.quaretor.slark.service.core.eventTrack

import com.alibaba.fastjson.JSONObject
import com.quaretor.slark.service.core.util.H5Log
import com.quaretor.slark.service.core.util.H5Utils
import com.quaretor.slark.service.init.SlarkRuntime
import com.quaretor.slark.service.loader.ServiceLoaderHelper

object SlarkEventTracker {

    const val TAG = "SlarkEventTracker"

    @JvmStatic
    fun sendEvent(eventName: String, params: JSONObject) {
        // Mutates the caller's params in place and overwrites any existing values under these
        // three keys.
        params["skey_timestamp"] = System.currentTimeMillis()
        params["skey_network_type"] =
            H5Utils.getNetworkType(SlarkRuntime.slarkConfig.applicationContext)
        params["skey_device_info"] = H5Log.CURRENT_DEVICE_SPEC
        H5Log.d(TAG, "sendEvent: eventName = $eventName, params = $params")
        // With no ITrackEvent implementation available, the event is only logged and then dropped.
        val iTrackEvent = ServiceLoaderHelper.loadFirstOrNull(ITrackEvent::class.java)
        iTrackEvent?.send(eventName, params)
    }

}
