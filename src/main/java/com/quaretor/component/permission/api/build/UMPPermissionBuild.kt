/*
 * Fluent builder that collects one request's permissions and two callbacks into a
 * PermissionConfig, then hands that config to the dispatcher on run(). Every method except run()
 * only records a setting, so they can be called in any order before run().
 */
package com.quaretor.component.permission.api.build

import android.app.Activity
import android.content.Context
import com.quaretor.component.permission.dispatch.DispatcherHolder
import com.quaretor.component.permission.config.PermissionConfig
import com.quaretor.component.permission.api.model.IUMPPermissionFeedback
import com.quaretor.component.permission.api.model.UMPPermissionResultItem

class UMPPermissionBuild constructor(context: Context) {

    var context: Context
    private var permissionConfig: PermissionConfig

    init {
        this.context = context
        permissionConfig = PermissionConfig()
        permissionConfig.context = this.context
    }

    /**
     * Empty names are ignored and a repeated name is stored once, so
     * permission("a").permission("a") asks for "a" a single time.
     */
    fun permission(permission: String): UMPPermissionBuild {
        if (permission.isNotEmpty()) {
            if (!permissionConfig.permissions.contains(permission))
                permissionConfig.permissions.add(permission)
        }
        return this;
    }

    fun enableRetryStrategy(strategy: Boolean): UMPPermissionBuild {
        permissionConfig.showRationale = strategy
        return this;
    }

    /**
     * The handler runs before every system prompt and must call feedback(true) to show the prompt
     * or feedback(false) to stop with the current results.
     */
    fun beforeRequest(callback: (activity: Activity, permissions: List<String>, requestRound: Int, feedback: IUMPPermissionFeedback) -> Unit): UMPPermissionBuild {
        permissionConfig.requestHandler = callback
        return this;
    }

    fun onPermissionRequestFinished(callback: (allGranted: Boolean, grantedResultItems: List<UMPPermissionResultItem>, deniedResultItems: List<UMPPermissionResultItem>?, requestRound: Int) -> Unit): UMPPermissionBuild {
        permissionConfig.resultCallback = callback
        return this;
    }

    fun run() {
        DispatcherHolder.getDispatcher().dispatch(permissionConfig)
    }

}
