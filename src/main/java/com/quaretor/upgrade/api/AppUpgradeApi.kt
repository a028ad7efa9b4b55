/*
 * Describes the app-upgrade request: transcode T021017, a fixed absolute path, no path suffix and
 * the RPC client key.
 */
package com.quaretor.upgrade.api

import com.quaretor.rpc.api.BaseApi
import com.quaretor.rpc.model.UMPUpgradeEnvConfig
import com.quaretor.slark.impl.mthird.rpc.utils.RpcUtils

/**
 * 更新接口
 *
 */
class AppUpgradeApi : BaseApi() {

    private var custNo = ""
    private var signOrg = ""
    private var mobileno = ""
    override fun getmTransCode(): String {
        return "T021017"
    }

    /**
     * 是否需要加密参数
     *
     * @return Boolean
     */
    override fun ifNeedEncrypt(): Boolean {
        // Parameters are encrypted only when a public key is configured, and a null or empty key
        // turns encryption off.
        return !UMPUpgradeEnvConfig.publicKey.isNullOrEmpty()
    }

    /**
     * 获取根路径，默认规则是 urlPrefix+transcode
     */
    override fun getAbsolutelyApiPath(): String? {
        // The path ends with the same code that getmTransCode returns.
        return UMPUpgradeEnvConfig.urlPrefix + "public/v1/appUpgrade/T021017"
    }

    override fun getApiPathSuffix(): String? {
        return null
    }

    override fun getHttpClientKey(): String {
        return RpcUtils.RPC_CLIENT
    }
}
