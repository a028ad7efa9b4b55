/*
 * Contract for whatever carries out a built permission request.
 */
package com.quaretor.component.permission.dispatch

import com.quaretor.component.permission.config.PermissionConfig

interface Dispatcher {
    fun dispatch(permissionConfig: PermissionConfig)
}
