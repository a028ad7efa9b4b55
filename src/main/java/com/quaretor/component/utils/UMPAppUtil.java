/*
 * Reads the installed version name of the app's own package from the package manager, giving an
 * empty string when the name is null or the lookup throws.
 */
package com.quaretor.component.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class UMPAppUtil {

    /** The app's version name; "" when it has none. */
    public static String softVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
