package com.quaretor.slark.service.core.api;

public interface H5Plugin {

    /** Adds the actions the plugin answers to the filter. */
    void onPrepare(H5EventFilter filter);

    /**
     * Returning true stops dispatch; every plugin's interceptEvent runs before any handleEvent.
     */
    boolean interceptEvent(H5Event event, H5BridgeContext context);

    boolean handleEvent(H5Event event, H5BridgeContext context);

    void onRelease();
}
