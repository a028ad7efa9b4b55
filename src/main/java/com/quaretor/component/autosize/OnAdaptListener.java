/*
 * Hooks called just before and just after an activity's density is rewritten.
 */
package com.quaretor.component.autosize;

import android.app.Activity;

public interface OnAdaptListener {

    void onAdaptBefore(Object target, Activity activity);

    void onAdaptAfter(Object target, Activity activity);
}
