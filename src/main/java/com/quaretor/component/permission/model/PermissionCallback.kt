package com.quaretor.component.permission.model

import android.app.Activity
import com.quaretor.component.permission.api.model.IUMPPermissionFeedback
import com.quaretor.component.permission.api.model.UMPPermissionResultItem
import java.io.Serializable

/**
 * Serializable although the dispatcher passes it through a static field, not the intent.
 */
interface PermissionCallback : Serializable {

    /**
     * @param requestRound -> 1 first request, 2 second request even more.
     * */
    fun requestPermissions(
        permissionActivity: Activity,
        permissions: List<String>,
        requestRound: Int,
        callBack: IUMPPermissionFeedback
    )

    /**
     * @param allGranted true : all granted, false : otherwise
     * @param grantedItems items granted
     * @param requestRound -> 1 first request, 2 second request even more.
     * */
    fun onPermissionResult(
        allGranted: Boolean,
        grantedItems: List<UMPPermissionResultItem>,
        deniedItems: List<UMPPermissionResultItem>?,
        requestRound: Int
    )
}
