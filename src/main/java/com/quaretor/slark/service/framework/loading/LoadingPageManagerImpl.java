package com.quaretor.slark.service.framework.loading;

import android.content.Context;

public class LoadingPageManagerImpl implements LoadingPageManager {

    private final Context context;

    public LoadingPageManagerImpl(Context context) {
        this.context = context;
    }
}
