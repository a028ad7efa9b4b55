/*
 * Holds the Application given at construction and returns it as is; nothing else is stored.
 */
package com.quaretor.slark.service.init;

import android.app.Application;

public class SlarkConfig {

    private final Application applicationContext;

    public SlarkConfig(Application applicationContext) {
        this.applicationContext = applicationContext;
    }

    public Application getApplicationContext() {
        return applicationContext;
    }
}
