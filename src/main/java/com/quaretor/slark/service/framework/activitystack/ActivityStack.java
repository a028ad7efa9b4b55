/*
 * Tracks the app's live activities by registering lifecycle callbacks on the application once.
 * Each created activity is appended and removed again when destroyed, so the last entry is the
 * most recently created activity that is still alive. All access to the list goes through the
 * class lock.
 */
package com.quaretor.slark.service.framework.activitystack;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's activities, the newest last.
 */
public class ActivityStack {

    private static final List<Activity> STACK = new ArrayList<>();
    /**
     * Stops a second call to init from registering the callbacks twice.
     */
    private static boolean registered;

    public static synchronized void init(Context context) {
        if (registered) {
            return;
        }
        registered = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (ActivityStack.class) {
                    STACK.add(activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (ActivityStack.class) {
                    STACK.remove(activity);
                }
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
        });
    }

    /**
     * Gives the most recently created live activity, which is not necessarily the one in front;
     * null before init or when none is alive.
     */
    public static synchronized Activity getTopActivity() {
        return STACK.isEmpty() ? null : STACK.get(STACK.size() - 1);
    }
}
