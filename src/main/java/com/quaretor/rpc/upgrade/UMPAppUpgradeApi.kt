/*
 * Describes the app-upgrade request. The endpoint address is built from the configured URL prefix,
 * and the request goes through the shared RPC client. The reply is read into Response, which holds
 * the version, download link, guide text, status and checksum.
 */
package com.quaretor.rpc.upgrade

import com.quaretor.rpc.api.BaseApi
import com.quaretor.rpc.model.BaseBean
import com.quaretor.rpc.model.UMPUpgradeEnvConfig
import com.quaretor.slark.impl.mthird.rpc.utils.RpcUtils

class UMPAppUpgradeApi : BaseApi() {
    class Response(
            var upgradeVersion: String? = null,
            var downloadURL: String? = null,
            var guideMemo: String? = null,
            var newestVersion: String? = null,
            var resultStatus: Int = 0,
            var fullMd5: String? = null
    ) : BaseBean()

    override fun getAbsolutelyApiPath(): String {
        // The transaction code is repeated in the path and matches getmTransCode.
        return "${UMPUpgradeEnvConfig.urlPrefix}public/v1/appUpgrade/T021017"
    }

    /**
     * Encryption is turned on only when a public key is configured; with a null or empty key the
     * request is sent unencrypted.
     */
    override fun ifNeedEncrypt(): Boolean {
        return !UMPUpgradeEnvConfig.publicKey.isNullOrEmpty()
    }

    override fun getHttpClientKey(): String {
        return RpcUtils.RPC_CLIENT
    }

    override fun getApiPathSuffix(): String? = null

    override fun getmTransCode(): String? {
        return "T021017"
    }
}
