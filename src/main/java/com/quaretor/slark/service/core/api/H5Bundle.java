package com.quaretor.slark.service.core.api;

import android.os.Bundle;

/**
 * The start params of a page; "url" names what it loads.
 */
public class H5Bundle {

    private final Bundle params;

    public H5Bundle(Bundle params) {
        // A null Bundle becomes an empty one, so getParams never returns null.
        this.params = params == null ? new Bundle() : params;
    }

    public Bundle getParams() {
        return params;
    }
}
