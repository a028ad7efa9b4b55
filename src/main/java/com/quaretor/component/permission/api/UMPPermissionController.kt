/*
 * Static entry points: one checks whether a single permission is currently granted, and the other
 * starts a builder for a permission request.
 */
package com.quaretor.component.permission.api

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.quaretor.component.permission.api.build.UMPPermissionBuild

class UMPPermissionController {
    companion object {
        @JvmStatic
        fun ifHavePermission(context: Context, permission: String): Boolean {
            return ContextCompat.checkSelfPermission(context, permission) ==
                    PackageManager.PERMISSION_GRANTED
        }

        @JvmStatic
        fun with(context: Context): UMPPermissionBuild {
            return UMPPermissionBuild(context)
        }
    }
}
