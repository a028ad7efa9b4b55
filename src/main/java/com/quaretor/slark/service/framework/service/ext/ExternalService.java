package com.quaretor.slark.service.framework.service.ext;

import android.os.Bundle;

/**
 * A service of the container, created once when Slark starts.
 */
public abstract class ExternalService {

    /**
     * Callers go through create, and subclasses set themselves up in onCreate.
     */
    public void create(Bundle params) {
        onCreate(params);
    }

    protected abstract void onCreate(Bundle params);

    protected abstract void onDestroy(Bundle params);
}
