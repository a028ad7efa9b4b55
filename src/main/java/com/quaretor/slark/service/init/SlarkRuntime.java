/*
 * Process-wide static slots for the config and the loading page manager; each setter overwrites
 * without checks, and reads see null until it is set.
 */
package com.quaretor.slark.service.init;

import com.quaretor.slark.service.framework.loading.LoadingPageManager;

public class SlarkRuntime {

    public static SlarkConfig slarkConfig;
    public static LoadingPageManager loadingPageManager;

    public static void setSlarkConfig(SlarkConfig config) {
        slarkConfig = config;
    }

    public static void setLoadingPageManager(LoadingPageManager manager) {
        loadingPageManager = manager;
    }
}
