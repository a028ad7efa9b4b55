/*
 * Registers app-wide activity callbacks so that each newly created activity gets its display
 * metrics rewritten from UMPAutoSizeConfig; autoConvertDensity can also be called directly. The
 * new density is the screen's width or height in pixels divided by the design size in dp. The
 * optional listener is called before and after the change.
 */
package com.quaretor.component.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Sets each activity's density so that the design size of UMPAutoSizeConfig fills the screen.
 */
public class UMPAutoSize {

    /** Adapts every activity created from now on, in whichever process calls it. */
    public static void initCompatMultiProcess(Context context) {
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                autoConvertDensity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void autoConvertDensity(Activity activity) {
        UMPAutoSizeConfig config = UMPAutoSizeConfig.getInstance();
        OnAdaptListener listener = config.getOnAdaptListener();
        if (listener != null) {
            listener.onAdaptBefore(activity, activity);
        }
        // useDeviceSize measures the screen with the application's metrics instead of the
        // activity's.
        DisplayMetrics screen = config.isUseDeviceSize()
                ? activity.getApplicationContext().getResources().getDisplayMetrics()
                : activity.getResources().getDisplayMetrics();
        int sizePx = config.isBaseOnWidth() ? screen.widthPixels : screen.heightPixels;
        // Example: a 1080 px wide screen and the default 375 dp design width give a density of
        // 2.88, so 375 dp fills the width.
        float density = sizePx * 1.0f / config.getDesignSizeInDp();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Keeps the user's font scale by carrying the old scaledDensity/density ratio over to the
        // new density; the old density must be read here before the next line overwrites it.
        metrics.scaledDensity = density * (metrics.scaledDensity / metrics.density);
        metrics.density = density;
        // DENSITY_DEFAULT is 160, so a density of 2.88 gives densityDpi 460 after truncation.
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        if (listener != null) {
            listener.onAdaptAfter(activity, activity);
        }
    }
}
