/*
 * Sets up the Slark H5 runtime, but only in the app's main process. init stores the config and a
 * loading-page manager in SlarkRuntime, starts ActivityStack, configures the X5 web core, creates
 * the external services and finally logs ABI info. The X5 setup registers a TBS listener, calls
 * preInit, then asks TbsVersionController for versions. If the installed core is older than
 * VERSION_CURRENT, a download from the private CDN starts. An install that finishes with code 200
 * triggers a second preInit.
 */
package com.quaretor.slark.impl.init

import android.content.Context

import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener
import com.tencent.smtt.sdk.TbsVersionController
import com.tencent.smtt.sdk.X5Downloader
import com.quaretor.slark.service.core.service.H5AppCenterService
import com.quaretor.slark.service.core.service.H5ConfigService
import com.quaretor.slark.service.core.service.H5EventHandlerService
import com.quaretor.slark.service.core.service.H5Service
import com.quaretor.slark.service.core.util.H5Log
import com.quaretor.slark.service.core.util.H5Utils
import com.quaretor.slark.service.core.util.SlarkRuntimeAbiUtil
import com.quaretor.slark.service.framework.activitystack.ActivityStack
import com.quaretor.slark.service.framework.loading.LoadingPageManagerImpl
import com.quaretor.slark.service.framework.service.ext.ExternalService
import com.quaretor.slark.service.init.ISlarkInit
import com.quaretor.slark.service.init.SlarkConfig
import com.quaretor.slark.service.init.SlarkRuntime
import com.quaretor.slark.service.loader.ServiceLoaderHelper

class SlarkInitImpl : ISlarkInit {
    private val TAG: String = "SlarkInitImpl"
    /**
     * Service types created eagerly by initServiceCache, in this order. Adding a class here makes
     * it instantiated at startup whenever a loader implementation exists for it.
     */
    private val externalServiceList: List<Class<out ExternalService>> =
        listOf(
            H5Service::class.java,
            H5AppCenterService::class.java,
            H5EventHandlerService::class.java,
            H5ConfigService::class.java
        )

    override fun init(slarkConfig: SlarkConfig) {
        // Other processes return here, so SlarkRuntime stays unset in them and X5 is never
        // configured there.
        if (!H5Utils.isMainProcess(slarkConfig.applicationContext)) {
            return
        }

        SlarkRuntime.setSlarkConfig(slarkConfig)
        SlarkRuntime.setLoadingPageManager(LoadingPageManagerImpl(slarkConfig.applicationContext))

        ActivityStack.init(slarkConfig.applicationContext)

        initX5CdnMode(slarkConfig)
        initServiceCache()

        H5Log.d(TAG, SlarkRuntimeAbiUtil.getAbiInfo())
    }

    private fun initX5CdnMode(slarkConfig: SlarkConfig) {
        // 使用 X5CDN模式，必须在 preInit 前调用
        QbSdk.enableX5WithoutRestart()
        QbSdk.usePrivateCDN()
        // Registered before preInit and the version check, so it is in place before any download
        // or install they lead to.
        QbSdk.setTbsListener(object : TbsListener {
            // 监听下载进度的回调
            override fun onDownloadFinish(errorCode: Int) {
                H5Log.d(TAG, "onDownloadFinish, errorCode = $errorCode")
            }

            override fun onInstallFinish(errorCode: Int) {
                H5Log.d(TAG, "onInstallFinish, errorCode = $errorCode")
                // Only code 200 leads to the second preInit; any other code is just logged.
                if (errorCode == 200) {
                    // 安装完成后，显式调用preinit接口
                    QbSdk.preInit(
                        slarkConfig.applicationContext,
                        true,
                        object : QbSdk.PreInitCallback {
                            override fun onViewInitFinished(isx5: Boolean) {
                                H5Log.d(TAG, "onViewInitFinished isX5 = $isx5")
                            }

                            override fun onCoreInitFinished() {
                                H5Log.d(TAG, "onCoreInitFinished")
                            }
                        })
                }
            }

            override fun onDownloadProgress(progress: Int) {
                H5Log.d(TAG, "onDownloadProgress = $progress")
            }
        })

        // First preInit, issued right after the CDN settings; its callbacks only log the outcome.
        QbSdk.preInit(slarkConfig.applicationContext, object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(isx5: Boolean) {
                H5Log.d(TAG, "onViewInitFinished isX5 = $isx5")
            }

            override fun onCoreInitFinished() {
                H5Log.d(TAG, "onCoreInitFinished")
            }
        })

        TbsVersionController.checkVersion(
            slarkConfig.applicationContext,
            object : TbsVersionController.CallBack {
                override fun latestVersion(version: Int) {
                    // 当前内核版本号
                    val currentVersion =
                        QbSdk.getTbsVersion(slarkConfig.applicationContext)
                    H5Log.d(
                        TAG,
                        "Server LatestVersion is $version, currentVersion = $currentVersion"
                    )
                    // The server's version is only logged; the decision uses VERSION_CURRENT. For
                    // example, an installed 46000 is below 46332 and starts a download, while
                    // 46332 or higher does nothing.
                    if (VERSION_CURRENT > currentVersion) {
                        // 需要升级
                        val downloader: X5Downloader =
                            object : X5Downloader(slarkConfig.applicationContext) {
                                override fun onProgress(progress: Int) {
                                    H5Log.d(TAG, "downloading: $progress")
                                }

                                override fun onFinished() {
                                    H5Log.d(TAG, "onFinished")
                                }

                                override fun onFailed(code: Int, msg: String) {
                                    H5Log.d(TAG, "onError: $code; msg: $msg")
                                }
                            }
                        // The URL is looked up by VERSION_CURRENT, so with the map below it
                        // resolves to the VERSION_CDN_URL_32 entry.
                        downloader.setDownloadUrl(versionUrlMapper[VERSION_CURRENT]).startDownload()
                    }
                }

                override fun canLocalVersionUsed(version: Int, canUse: Boolean) {
                    H5Log.d(TAG, "Local Version: $version; canUse:$canUse")
                }
            })
    }

    private val VERSION_CDN_URL_64 =
        "http://203.0.113.10:10002/sample/x5kernal/tbs_core_046331_64.tbs"
    private val VERSION_CDN_URL_32 =
        "http://203.0.113.10:10002/sample/x5kernal/tbs_core_046332_32.tbs"

    /**
     * Target core version; it drives both the upgrade check and the URL lookup.
     */
    private val VERSION_CURRENT = 46332

    /**
     * Maps a core version to its download URL; this class only ever reads the VERSION_CURRENT key.
     */
    val versionUrlMapper: Map<Int, String> = mapOf(
        46331 to VERSION_CDN_URL_64,
        VERSION_CURRENT to VERSION_CDN_URL_32
    )


    /**
     * Each listed class is looked up through ServiceLoaderHelper. A null result is skipped by the
     * safe call; otherwise create is called with null.
     */
    private fun initServiceCache() {
        for (serviceClz in externalServiceList) {
            ServiceLoaderHelper.loadFirstOrNull(serviceClz)?.create(null)
        }
    }
}
