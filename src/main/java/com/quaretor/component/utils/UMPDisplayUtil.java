/*
 * Converts pixels to dips by dividing by screen density and rounding half up, e.g. 3 px at density
 * 2 gives 2.
 */
package com.quaretor.component.utils;

import android.content.Context;

public class UMPDisplayUtil {

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
