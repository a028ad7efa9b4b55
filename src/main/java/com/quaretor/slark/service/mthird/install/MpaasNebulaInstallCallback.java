/*
 * H5AppInstallCallback whose onResult and extra onAppHasInstalled hook both do nothing, so
 * subclasses override only what they need.
 */
package com.quaretor.slark.service.mthird.install;

import com.quaretor.slark.service.core.appcenter.api.H5AppInstallCallback;

public class MpaasNebulaInstallCallback  implements H5AppInstallCallback {
    public void onAppHasInstalled(String appId, String version) {

    }

    @Override
    public void onResult(boolean success, boolean isPatch) {

    }
}
