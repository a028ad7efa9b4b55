/*
 * Process-wide holder of upgrade settings that init fills. Its lateinit properties throw if read
 * before init, and BaseApi reads appId, appVersion and env whenever a request object is built.
 */
package com.quaretor.rpc.model

import android.content.Context
import com.quaretor.component.net.lifecycle.ApplicationLifecycle
import com.quaretor.component.utils.UMPAppUtil

object UMPUpgradeEnvConfig {

    /**
     * 灰度升级环境
     */
    lateinit var env: String

    /**
     * 灰度升级Host
     */
    lateinit var urlPrefix: String

    /**
     * 应用上下文
     */
    lateinit var context: Context

    var applicationLifecycle: ApplicationLifecycle = ApplicationLifecycle()

    /**
     * 业务方Id
     */
    lateinit var appId: String

    /**
     * APP版本号
     */
    lateinit var appVersion: String

    var publicKey: String? = null


    fun init(
        context: Context,
        host: String,
        appId: String,
        env: String,
        publicKey: String? = null) {

        //处理灰度升级初始化的入口
        this.context = context
        this.urlPrefix = host
        this.env = env
        this.appId = appId
        // The version is derived from the context through UMPAppUtil.softVersion rather than
        // passed by the caller.
        this.appVersion = UMPAppUtil.softVersion(context)
        this.publicKey = publicKey
    }

}
