/*
 * A callback that receives two flags, success and isPatch.
 */
package com.quaretor.slark.service.core.appcenter.api;

public interface H5AppInstallCallback {

    void onResult(boolean success, boolean isPatch);
}
