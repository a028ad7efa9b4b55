/*
 * Describes one RPC call to the offline H5 update-check endpoint. The path and headers come from
 * UMPUpgradeEnvConfig, and the reply's resources list is read into Response.
 */
package com.quaretor.slark.impl.mthird.rpc

import com.quaretor.rpc.api.BaseApi
import com.quaretor.rpc.model.BaseBean
import com.quaretor.rpc.model.UMPUpgradeEnvConfig
import com.quaretor.slark.impl.mthird.rpc.utils.RpcUtils
import com.quaretor.slark.service.core.appcenter.model.NewAppInfo

class UmpConfigurationInfoApi : BaseApi() {

    class Response : BaseBean() {
        var resources: List<NewAppInfo>? = null
    }

    override fun getAbsolutelyApiPath(): String {
        return UMPUpgradeEnvConfig.urlPrefix + "ywx/v1/offlineH5CheckUpdate"
    }

    override fun getApiPathSuffix(): String? {
        return null
    }

    init {
        // Header values are read once at construction, so later config changes do not reach this
        // instance.
        headersParma["WorkspaceId"] = UMPUpgradeEnvConfig.env
        headersParma["systemAppNo"] = UMPUpgradeEnvConfig.appId
    }

    override fun ifNeedEncrypt(): Boolean {
        // A null public key and an empty one both turn encryption off.
        return !UMPUpgradeEnvConfig.publicKey.isNullOrEmpty()
    }

    override fun getHttpClientKey(): String {
        return RpcUtils.RPC_CLIENT
    }

    override fun getmTransCode(): String {
        return "T021014"
    }

}
