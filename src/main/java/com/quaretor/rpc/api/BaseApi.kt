/*
 * Base request object: on construction each instance takes the app id, version and environment
 * from UMPUpgradeEnvConfig and seeds its header map with a version entry. It also holds a message
 * id and an SM4 key behind property accessors, and subclasses override getmTransCode and
 * ifNeedEncrypt.
 */
package com.quaretor.rpc.api

import com.quaretor.component.net.annotation.HttpIgnore
import com.quaretor.component.net.api.IUMPRequestApi
import com.quaretor.rpc.model.UMPUpgradeEnvConfig
import java.io.Serializable

abstract class BaseApi: IUMPRequestApi, Serializable {

    @HttpIgnore
    var mPageName: String? = null

    @HttpIgnore
    private var mReqMsgId: String? = null

    @HttpIgnore
    private var key4SM4: String? = null

    /**
     * These defaults read lateinit properties of UMPUpgradeEnvConfig when the object is built, so
     * UMPUpgradeEnvConfig.init must run first or construction throws
     * UninitializedPropertyAccessException.
     */
    var systemAppNo = UMPUpgradeEnvConfig.appId
    var productVersion = UMPUpgradeEnvConfig.appVersion
    var upgradeEnv = UMPUpgradeEnvConfig.env
    var apps: String? = null

    var osType: String = "android"
    //用于请求头携带
    var headersParma: HashMap<String, String> = HashMap()

    init {
        headersParma["version"] = "v1"
    }

    open fun getmTransCode(): String? {
        return null
    }

    open fun ifNeedEncrypt(): Boolean {
        return true
    }

    var reqMsgId: String?
        get() = mReqMsgId
        set(msgId) {
            this.mReqMsgId = msgId
        }



    var sm4Key: String?
        get() = key4SM4
        set(key) {
            this.key4SM4 = key
        }

    /**
     * Read-only view of the same backing field that sm4Key writes.
     */
    val encryptKey4SM4: String?
        get() = key4SM4

    /**
     * Returns the live map, not a copy, so entries added to headersParma after construction are
     * sent too.
     */
    override fun getHttpHeaderParams(): Map<String, String> {
        return headersParma
    }

    override fun getAbsolutelyApiPath(): String? {
        return null
    }

    override fun getHttpClientKey(): String {
        return super.getHttpClientKey()
    }
}
