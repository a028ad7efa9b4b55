package com.quaretor.component.recordScreenMonitor

data class UMPRecScreenApp(
        val packageName: String?,
        val appName: String?,
        val displayType: Int?,
        val displayState: Int?,
        var displayId: Int
) {
    companion object {
        /**
         * Display type: Unknown display type.
         */
        const val TYPE_UNKNOWN = 0
        /**
         * Display type: Built-in display.
         */
        const val TYPE_BUILT_IN = 1
        /**
         * Display type: HDMI-connected display.
         */
        const val TYPE_HDMI = 2
        /**
         * Display type: WiFi-connected display.
         */
        const val TYPE_WIFI = 3
        /**
         * Display type: WiFi display overlay display.
         */
        const val TYPE_OVERLAY = 4
        /**
         * Display type: Virtual display for application to render into.
         */
        const val TYPE_VIRTUAL = 5


        /**
         * Display state: Unknown state of the display.
         */
        const val STATE_UNKNOWN = 0
        /**
         * Display state: The display state is off.
         */
        const val STATE_OFF = 1
        /**
         * Display state: The display state is on.
         */
        const val STATE_ON = 2
    }

    /**
     * Identity is the package name only, so one app owning several virtual displays counts once in
     * a set.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is UMPRecScreenApp && this.packageName == other.packageName
    }

    /**
     * A null package name hashes to 0, so all apps without a known owner collapse into one entry.
     */
    override fun hashCode(): Int {
        return packageName.hashCode()
    }

    /**
     * Display type and state are left out of the text form.
     */
    override fun toString(): String {
        return "packageName = $packageName, appName = $appName, displayId = $displayId"
    }
}
