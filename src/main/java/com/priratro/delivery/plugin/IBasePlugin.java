package com.priratro.delivery.plugin;

import com.quaretor.slark.service.core.api.H5BridgeContext;
import com.quaretor.slark.service.core.api.H5Event;

/**
 * A native plugin of the app, found by its @PluginType name; it answers the page through the
 * bridge context. Its return value is not an error flag: plugins that answered may return false.
 */
public interface IBasePlugin {

    /**
     * Called on the single instance the dispatcher keeps for the plugin's class. The dispatcher
     * ignores the returned value.
     */
    boolean pluginResult(H5Event event, H5BridgeContext bridgeContext);

    /**
     * Plugins count as available unless they override this.
     */
    default boolean isAvailable() {
        return true;
    }
}
