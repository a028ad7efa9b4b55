/*
 * Reads a hardware address for the device as a string. On Android 6.0 and later it first walks the
 * network interfaces and takes the first one with a non-empty hardware address. If that finds
 * nothing, or on older versions, it falls back to the WifiManager connection info. Any error is
 * swallowed and gives null.
 */
package com.quaretor.component.utils

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import java.net.NetworkInterface
import java.net.SocketException

object UMPMacUtil {
    //获取mac地址
    fun getMac(context: Context): String? {
        var mac: String? = null
        try {
            //android 6.0后
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only a non-empty result returns early; otherwise control falls through to the
                // WifiManager path.
                mac = getMacMoreThanM(context)
                if (!TextUtils.isEmpty(mac)) {
                    return mac
                }
            }
            // 获取wifi管理器
            val wifiManager =
                context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // 获取本次WiFi连接的相关信息，包括连接速度、HWAddress、BSSID、IpAddress等
            val wifiInfo = wifiManager.connectionInfo
            if (wifiInfo != null) {
                // 获取本机的MAC地址
                mac = wifiInfo.macAddress
            }
        } catch (e: Throwable) {
        }
        return mac
    }

    //Android6.0(23)及以上根据定制的API取
    private fun getMacMoreThanM(context: Context): String? {
        try {
            // Interfaces are taken in enumeration order, and the first with an address wins.
            // Interfaces without a hardware address return null and are skipped.
            val nis = NetworkInterface.getNetworkInterfaces()
            while (nis.hasMoreElements()) {
                val ni = nis.nextElement()
                val macBytes = ni.hardwareAddress
                if (macBytes != null && macBytes.size > 0) {
                    val buffer = StringBuilder()
                    for (b in macBytes) {
                        buffer.append(
                            String.format(
                                "%02X:", b
                            )
                        )
                    }
                    if (buffer.isNotEmpty()) {
                        // Drops the trailing colon, turning "0A:FF:" into "0A:FF".
                        buffer.deleteCharAt(buffer.length - 1)
                    }
                    return buffer.toString()
                }
            }
        } catch (e: SocketException) {
        }
        // Reached when no interface has an address, or when enumeration throws SocketException.
        return null
    }
}
