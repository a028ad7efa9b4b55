/*
 * Starts an app-upgrade check by posting an AppUpgradeApi request to the lifecycle URL from
 * UMPUpgradeEnvConfig, with the caller's callback wrapped in UpgradeCallbackAdapter.
 */
package com.quaretor.upgrade

import com.quaretor.component.net.api.UMPHttpClient
import com.quaretor.rpc.model.UMPUpgradeEnvConfig
import com.quaretor.upgrade.api.AppUpgradeApi

/**
 * 检查更新工具类
 *
 */
object UMPUpgradeAppUtil {
    fun checkForAppUpgrade(callback: IUMPAppUpgradeCallback) {
        val api = AppUpgradeApi()
        UMPHttpClient.post(UMPUpgradeEnvConfig.applicationLifecycle)
            .api(api)
            .request(UpgradeCallbackAdapter(callback))
    }
}
