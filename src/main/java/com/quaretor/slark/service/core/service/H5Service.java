package com.quaretor.slark.service.core.service;

import android.content.Context;

import com.quaretor.slark.service.core.api.H5Bundle;
import com.quaretor.slark.service.core.api.H5Plugin;
import com.quaretor.slark.service.core.api.H5Session;
import com.quaretor.slark.service.framework.service.ext.ExternalService;

/**
 * Slark.getService returns the first implementation ServiceLoaderHelper finds, and H5Activity
 * casts it to H5ServiceImpl.
 */
public abstract class H5Service extends ExternalService {

    /** Opens a page with the bundle's params; context may be null. */
    public abstract boolean startPage(Context context, H5Bundle bundle);

    /** The session of the open pages, or null while none is open. */
    public abstract H5Session getTopSession();

    /** Adds a plugin that answers the actions it names in onPrepare. */
    public abstract void registerPlugin(H5Plugin plugin);
}
