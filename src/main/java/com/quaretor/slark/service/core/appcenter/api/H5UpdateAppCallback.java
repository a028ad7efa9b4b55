/*
 * A callback whose onResult does nothing unless a subclass overrides it.
 */
package com.quaretor.slark.service.core.appcenter.api;

public class H5UpdateAppCallback {

    public void onResult(boolean success, boolean isLimit) {
    }
}
