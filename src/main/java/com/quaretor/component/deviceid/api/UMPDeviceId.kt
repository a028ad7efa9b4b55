/*
 * A thin wrapper over DeviceIdManager2: getDeviceId passes true and returns the id, while
 * preloadDeviceInfo passes false and discards it.
 */
package com.quaretor.component.deviceid.api

import android.content.Context
import app.deviceid.DeviceIdManager2

object UMPDeviceId {
    fun getDeviceId(context: Context): String? {
        return DeviceIdManager2.getDeviceId(context, true)
    }

    fun preloadDeviceInfo(context: Context) {
        DeviceIdManager2.getDeviceId(context, false)
    }
}
