package com.quaretor.slark.service.framework.loading;

import android.content.Context;

/**
 * Holds no state, and the context is not kept.
 */
public class LoadingPageManagerImpl implements LoadingPageManager {

    /** No loading page is shown here: the H5 screen's WebView shows the page as it loads. */
    public LoadingPageManagerImpl(Context context) {
    }
}
