package com.quaretor.slark.service.core.api;

import com.alibaba.fastjson.JSONObject;

/**
 * Answers one call of a page; may be used from any thread.
 */
public interface H5BridgeContext {

    boolean sendBridgeResult(JSONObject result);

    /**
     * Answers the event's call with the error instead of a result.
     */
    boolean sendError(H5Event event, H5Event.Error error);
}
