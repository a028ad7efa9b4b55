/*
 * Detects whether the device is a foldable by probing vendor-specific system APIs through
 * reflection, with one function per manufacturer. Each check is independent, so a caller picks the
 * one that matches or tries several. Reflection failures are printed and read as false, so a
 * vendor class missing on another brand simply means not foldable. Only the Huawei check needs an
 * Application, and it throws when that is absent.
 */
package com.quaretor.component.foldScreenAdapter

import android.annotation.SuppressLint
import android.app.Application
import android.os.Build

fun isXiaoMiFoldDevice(): Boolean {
    val manufacturer = Build.MANUFACTURER
    // The manufacturer check comes first, so other brands never reach SystemProperties, which is
    // reached through reflection because that class is hidden from apps.
    if (manufacturer.lowercase().contains("xiaomi")) {
        try {
            val spClass = Class.forName("android.os.SystemProperties")
            val getMethod = spClass.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
            val configValue = getMethod.invoke(spClass, "persist.sys.muiltdisplay_type", 0) as Int
            // Any other value gives false, including the default 0 when the property is unset.
            return configValue == 2
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return false
}

@SuppressLint("PrivateApi")
fun isHuaweiFoldDevice(application: Application?): Boolean {
    val manufacturer = Build.MANUFACTURER
    if (manufacturer.lowercase().contains("huawei")) {
        // On Huawei devices a null application throws instead of returning false; on other brands
        // the argument is never read.
        return application?.packageManager?.hasSystemFeature("com.huawei.hardware.sensor.posture") ?: throw RuntimeException("you should init first, application is null")
    }
    return false
}

fun isSamsungFoldDevice(): Boolean {
    return getSamsungFeature("SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_FOLDABLE_TYPE_FOLD") == "TRUE"
}

@SuppressLint("PrivateApi")
private fun getSamsungFeature(tag: String): String {
    // Starts empty so that any failure yields a string that cannot equal TRUE in
    // isSamsungFoldDevice.
    var ifFoldDevice = ""
    try {
        val spClass = Class.forName("com.samsung.android.feature.SemFloatingFeature")
        val get = spClass.getMethod("getInstance")
        val semFloatingFeature = get.invoke(null)
        val has = spClass.getDeclaredMethod("getString", String::class.java)
        val feature = has.invoke(semFloatingFeature, tag)
        ifFoldDevice = feature as String
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return ifFoldDevice
}

fun isOppoFoldDevice(): Boolean {
    var ifFoldDevice = false
    try {
        val spClass = Class.forName("com.oplus.content.OplusFeatureConfigManager")
        val get = spClass.getMethod("getInstance")
        val semFloatingFeature = get.invoke(null)
        val has = spClass.getDeclaredMethod("hasFeature", String::class.java)
        val feature = has.invoke(semFloatingFeature, "oplus.hardware.type.fold")
        if (feature is Boolean) {
            ifFoldDevice = feature
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return ifFoldDevice
}

fun isVivoFoldDevice(): Boolean {
    try {
        val spClass = Class.forName("android.util.FtDeviceInfo")
        val get = spClass.getMethod("getDeviceType")
        val deviceType = get.invoke(spClass)
        return "foldable" == deviceType
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return false
}
