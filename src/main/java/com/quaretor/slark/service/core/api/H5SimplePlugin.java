/*
 * A base plugin that names no actions and handles nothing, so subclasses override only the hooks
 * they need; returning false passes the call to the next plugin.
 */
package com.quaretor.slark.service.core.api;

public class H5SimplePlugin implements H5Plugin {

    @Override
    public void onPrepare(H5EventFilter filter) {
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        return false;
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        return false;
    }

    @Override
    public void onRelease() {
    }
}
