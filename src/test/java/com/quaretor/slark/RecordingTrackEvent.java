/*
 * Gathers every tracked event into one static list, with its name added under "eventName", so
 * tests can read back what was sent after clearing the list.
 */
package com.quaretor.slark;

import com.alibaba.fastjson.JSONObject;
import com.quaretor.slark.service.core.eventTrack.ITrackEvent;

import java.util.ArrayList;
import java.util.List;

/** The event sink that the tests register through META-INF/services. */
public class RecordingTrackEvent implements ITrackEvent {

    public static final List<JSONObject> SENT = new ArrayList<>();

    @Override
    public void send(String eventName, JSONObject eventParams) {
        eventParams.put("eventName", eventName);
        SENT.add(eventParams);
    }
}
