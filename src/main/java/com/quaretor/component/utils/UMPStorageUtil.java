/*
 * Reports whether the app, or the process calling into it, holds write permission for external
 * storage; a null context counts as not granted.
 */
package com.quaretor.component.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class UMPStorageUtil {

    public static boolean hasExternalStoragePermission(Context context) {
        return context != null && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
