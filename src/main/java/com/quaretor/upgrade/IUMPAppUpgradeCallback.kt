package com.quaretor.upgrade

import com.quaretor.upgrade.model.UMPAppUpgradeResponse

/**
 * 应用升级回调
 *
 */
interface IUMPAppUpgradeCallback {
    /**
     * 请求成功回调
     */
    fun onSucceed(response: UMPAppUpgradeResponse)

    /**
     * 请求失败回调
     */
    fun onFail(e: Exception)
}
