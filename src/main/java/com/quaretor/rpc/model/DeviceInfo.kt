/*
 * Collects device description values for requests. The companion fills shared static values once
 * per process, and each instance copies them into its public fields when it is constructed. The
 * construction always runs initForOnce before copying, so the copies reflect the companion values
 * at that moment. Other values such as uuid, mac, gps, city, ip and root state start null and
 * change only through their setters.
 */
package com.quaretor.rpc.model

import android.content.Context
import android.os.Build

class DeviceInfo(context: Context) {

    var uuidOldVersion: String? = null
    var platform: String? = null
    var osVersion: String? = null
    var model: String? = null
    var sdk: String? = null
    var display: String? = null
    var brand: String? = null
    var board: String? = null
    var imei: String? = null

    /**
     * These are kept private behind getters and setters, unlike the fields above, and the
     * constructor fills none of them.
     */
    private var uuid: String? = null
    private var mac: String? = null
    private var gps: String? = null
    private var cityName: String? = null
    private var ip: String? = null
    private var isRoot: String? = null

    fun getUuid(): String? {
        return uuid
    }

    fun setUuid(uuid: String?) {
        this.uuid = uuid
    }

    fun getMac(): String? {
        return mac
    }

    fun setMac(mac: String?) {
        this.mac = mac
    }

    fun getGps(): String? {
        return gps
    }

    fun setGps(gps: String?) {
        this.gps = gps
    }

    fun getCityName(): String? {
        return cityName
    }

    fun setCityName(cityName: String?) {
        this.cityName = cityName
    }

    fun getIp(): String? {
        return ip
    }

    fun setIp(ip: String?) {
        this.ip = ip
    }

    /**
     * Returns the stored string, not a Boolean, and it stays null until setRoot is called.
     */
    fun isRoot(): String? {
        return isRoot
    }

    fun setRoot(root: String?) {
        isRoot = root
    }

    /**
     * Init blocks and property initializers run in declaration order, so this block runs after the
     * null defaults above and its assignments are the ones kept.
     */
    init {
        initForOnce(context)
        this.uuidOldVersion = UUID_Old_VERSION
        this.platform = PLATFORM
        this.osVersion = OSVERSION
        this.model = MODEL
        this.sdk = SDK
        this.display = DISPLAY
        this.brand = BRAND
        this.board = BOARD
        this.imei = IMEI
    }

    /**
     * Lists every field, including the private ones, but leaves out uuidOldVersion.
     */
    override fun toString(): String {
        return "DeviceInfo{" +
                "uuid='" + uuid + '\'' +
                ", platform='" + platform + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", model='" + model + '\'' +
                ", mac='" + mac + '\'' +
                ", gps='" + gps + '\'' +
                ", cityName='" + cityName + '\'' +
                ", ip='" + ip + '\'' +
                ", isRoot='" + isRoot + '\'' +
                ", sdk='" + sdk + '\'' +
                ", display='" + display + '\'' +
                ", brand='" + brand + '\'' +
                ", board='" + board + '\'' +
                ", imei='" + imei + '\'' +
                '}'
    }

    companion object {
        /**
         * Set to true in initForOnce only after every value below is assigned, which is what lets
         * the volatile read publish them to other threads.
         */
        @Volatile
        var hasInit = false

        var UUID_Old_VERSION: String? = null
        var PLATFORM: String? = null
        var OSVERSION: String? = null
        var MODEL: String? = null
        var SDK: String? = null
        var DISPLAY: String? = null
        var BRAND: String? = null
        var BOARD: String? = null
        var IMEI: String? = null

        /**
         * Double-checked flag: the outer test skips the lock once set, the inner test stops two
         * threads that both passed the outer one from filling the values twice. hasInit is
         * volatile, so a thread that sees it set also sees the values written before it.
         */
        fun initForOnce(context: Context) {
            if (!hasInit) {
                // Locks on the companion's class object, which every caller in the process shares.
                synchronized(
                    Companion::class.java
                ) {
                    if (!hasInit) {
                        UUID_Old_VERSION = null
                        PLATFORM = "android"
                        OSVERSION = Build.VERSION.RELEASE
                        MODEL = "huawei rongyao"
                        SDK = Build.VERSION.SDK_INT.toString() + ""
                        DISPLAY = "width:1080,height:1920"
                        BRAND = Build.BRAND
                        BOARD = Build.BOARD
                        IMEI = ""
                        // This must stay the last assignment, because setting it earlier would let
                        // another thread skip the lock and read values not yet written.
                        hasInit = true
                    }
                }
            }
        }
    }
}
