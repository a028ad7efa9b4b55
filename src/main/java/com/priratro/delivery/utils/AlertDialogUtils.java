/*
 * Shows a permission-refused dialog whose positive button starts the system app-details screen for
 * this package, using a package: URI; the negative button only dismisses.
 */
package com.priratro.delivery.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

public class AlertDialogUtils {

    /** Tells that a permission was refused; "去设置" opens the app's settings page. */
    public static void resetRequestPermissionDialog(Activity activity, String title, String message) {
        // A finishing or missing activity cannot host a dialog, so nothing is shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("去设置", (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton("取消", null)
                .show();
    }
}
