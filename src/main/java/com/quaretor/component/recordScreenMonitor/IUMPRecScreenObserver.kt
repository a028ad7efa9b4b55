/*
 * Callback that receives whether any recording app exists, plus the current set of those apps.
 */
package com.quaretor.component.recordScreenMonitor

interface IUMPRecScreenObserver {
    fun notify(hasRecScreenApp: Boolean, recScreenApps: Set<UMPRecScreenApp>)
}
