/*
 * Decides whether a request needs the system prompt and, if so, launches PermissionActivity to run
 * it. dispatch() first records a result item for each permission with its current grant state, and
 * drops granted names from the pending list. If nothing is pending, or the device is below Android
 * 6.0, where permissions are not requested at runtime, the result callback fires at once with
 * allGranted true and round 0. Otherwise the callback is stored in PermissionActivity's static
 * field and the items travel to the activity in the Intent.
 */
package com.quaretor.component.permission.dispatch

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.quaretor.component.permission.api.model.IUMPPermissionFeedback
import com.quaretor.component.permission.api.model.UMPPermissionResultItem
import com.quaretor.component.permission.config.PermissionConfig
import com.quaretor.component.permission.model.PermissionActivity
import com.quaretor.component.permission.model.PermissionCallback
import com.quaretor.component.permission.model.PermissionRequest
import java.io.Serializable

class DefaultDispatcher : Dispatcher {
    override fun dispatch(permissionConfig: PermissionConfig) {
        val context = permissionConfig.context
        // The context is required; if the config holds null, this throws.
        val permissionRequest = PermissionRequest(context!!)
        permissionRequest.permissions = permissionConfig.permissions
        permissionRequest.enableRetryStrategy = permissionConfig.showRationale
        val callBack = DispatchCallback(permissionConfig)
        permissionRequest.callback = callBack
        //check permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionRequest.permissions.isNotEmpty()) {
                val it = permissionRequest.permissions.iterator()
                while (it.hasNext()) {
                    val permission = it.next()
                    val permissionCheck =
                        ContextCompat.checkSelfPermission(permissionRequest.context, permission)
                    // Example: with CAMERA granted and RECORD_AUDIO not, resultItems gets
                    // CAMERA(true) and RECORD_AUDIO(false), and only RECORD_AUDIO stays in
                    // permissions.
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        val resultItem = UMPPermissionResultItem(permission)
                        resultItem.guarantee = true
                        permissionRequest.resultItems.add(resultItem)
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while walking the same list.
                        it.remove()
                        continue
                    }
                    val resultItem = UMPPermissionResultItem(permission)
                    resultItem.guarantee = false
                    permissionRequest.resultItems.add(resultItem)
                }

                //check if need to request permissions
                if (permissionRequest.permissions.isEmpty()) {
                    //no need permission pop, the permission are all granted
                    callBack.onPermissionResult(
                        true, permissionRequest.resultItems, null, 0
                    )
                    return
                }

                //permission callback setting
                PermissionActivity.setCallback(permissionRequest.callback)
                val intent = Intent(permissionRequest.context, PermissionActivity::class.java)
                // All items are sent, including granted ones, so the final result can report both
                // lists.
                intent.putExtra(
                    PermissionActivity.getPermissionsKey(), permissionRequest.resultItems as Serializable
                )
                intent.putExtra(
                    PermissionActivity.getRetryStrategyKey(), permissionRequest.enableRetryStrategy
                )
                // Needed because the context may not be an Activity, and starting an activity from
                // such a context requires a new task.
                intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
                permissionRequest.context.startActivity(intent)
                return
            }
        }
        //no permission
        val it = permissionRequest.permissions.iterator()
        while (it.hasNext()) {
            val permission = it.next()
            val resultItem = UMPPermissionResultItem(permission)
            resultItem.guarantee = true
            permissionRequest.resultItems.add(resultItem)
        }
        callBack.onPermissionResult(
            true, permissionRequest.resultItems, null, 0
        )
    }

    /**
     * Adapts the two config lambdas to PermissionCallback, so PermissionActivity can call them
     * without knowing the config.
     */
    class DispatchCallback(private val permissionConfig: PermissionConfig) : PermissionCallback {
        override fun requestPermissions(
            permissionActivity: Activity,
            permissions: List<String>,
            requestRound: Int,
            callBack: IUMPPermissionFeedback
        ) {
            permissionConfig.requestHandler(permissionActivity, permissions, requestRound, callBack)
        }

        override fun onPermissionResult(
            allGranted: Boolean,
            grantedItems: List<UMPPermissionResultItem>,
            deniedItems: List<UMPPermissionResultItem>?,
            requestRound: Int
        ) {
            permissionConfig.resultCallback(allGranted, grantedItems, deniedItems, requestRound)
        }
    }

}
