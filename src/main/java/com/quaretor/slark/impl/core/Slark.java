package com.quaretor.slark.impl.core;

import com.quaretor.slark.service.core.service.H5Service;
import com.quaretor.slark.service.loader.ServiceLoaderHelper;

public class Slark {

    /** The container's service; there is always one (META-INF/services). */
    public static H5Service getService() {
        // H5Activity casts this to H5ServiceImpl, so that must be the implementation found.
        return ServiceLoaderHelper.loadFirst(H5Service.class);
    }
}
