/*
 * Sink for tracked events: an event name plus fastjson parameters.
 */
package com.quaretor.slark.service.core.eventTrack

import com.alibaba.fastjson.JSONObject

interface ITrackEvent {

    fun send(eventName: String, eventParams: JSONObject)

}
