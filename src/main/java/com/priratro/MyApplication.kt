/*
 * Sets up the application process: it stores the instance statically during attachBaseContext,
 * starts a background scan for PluginType classes in the plugin package, initializes SpUtil, and
 * tracks activity starts and stops. The lifecycle callbacks keep a started-activity count and a
 * foreground flag. When an H5Activity starts while PopupCacheManager holds a pending popup, the
 * callbacks parse the cached JSON and open TransparentActivity with its ids.
 */
package com.priratro

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import com.priratro.delivery.annotations.PluginType
import com.priratro.delivery.bean.TaskQueryRetData
import com.priratro.delivery.plugin.ClassScanner
import com.priratro.delivery.plugin.PluginDispatcher
import com.priratro.delivery.utils.PopupCacheManager
import com.priratro.delivery.utils.SpUtil
import com.priratro.delivery.view.TransparentActivity
import com.google.gson.Gson
import com.quaretor.component.autosize.OnAdaptListener
import com.quaretor.component.autosize.UMPAutoSize
import com.quaretor.component.autosize.UMPAutoSizeConfig
import com.quaretor.component.networkmonitor.UMPNetworkChangeManager
import com.quaretor.slark.impl.core.ui.H5Activity

class MyApplication : Application() {

    companion object {
        /**
         * Assigned in attachBaseContext, so it is already non-null by the time onCreate runs.
         */
        var app: Application? = null
        /**
         * Set true only when an H5Activity starts, and set false once the started count reaches
         * zero.
         */
        var isForeground = false
        var TAG = "MyApplication"

        var isFinishedInitActivity = false
        /**
         * Filled by the background scan in onCreate; it stays null until that scan returns, and
         * for good if the scan throws.
         */
        var annotatedClasses: Map<String, Class<*>>? = null
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        app = this
    }

    /**
     * Returns the UMENG_CHANNEL meta-data value, or "unknown" when the key is absent; any
     * exception, including the one from a missing meta-data bundle, also yields "unknown".
     */
    private fun getChannel(context: Context): String {
        try {
            val applicationInfo = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val metaData = applicationInfo.metaData
            return metaData.getString("UMENG_CHANNEL", "unknown")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "unknown"
    }

    override fun onCreate() {
        super.onCreate()
        // Runs off the main thread so onCreate does not wait, which means readers of
        // annotatedClasses may still see null.
        Thread {
            try {
                annotatedClasses = ClassScanner.scanForAnnotation(
                    this,
                    PluginDispatcher.PLUGIN_PACKAGE,
                    PluginType::class.java
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
        SpUtil.init(this@MyApplication)

        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

            }

            override fun onActivityStarted(activity: Activity) {
                Log.d(TAG, "onActivityStarted:" + activity::class.simpleName)
                // Counts every activity, not only H5Activity, so leaving the app requires all of
                // them to stop.
                activeActivityCount++

                if (activity is H5Activity) {
                    isForeground = true
                    if (PopupCacheManager.getInstance(this@MyApplication.applicationContext).isPending) {
                        val popupData =
                            PopupCacheManager.getInstance(this@MyApplication.applicationContext).popupData
                        if (popupData != null) {
                            val data = Gson().fromJson(popupData, TaskQueryRetData::class.java)
                            if (data != null) {
                                val intent = Intent(activity, TransparentActivity::class.java)
                                // NEW_TASK is required because the activity is started from the
                                // application context rather than from an activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.putExtra(TransparentActivity.MSG_ID, data.result.msgId)
                                intent.putExtra(TransparentActivity.MAIN_ID, data.result.msgMainId)
                                intent.putExtra(TransparentActivity.MSG_TYPE, data.result.msgType)
                                intent.putExtra(TransparentActivity.TASKQUERYRET_DATA, data)
                                this@MyApplication.startActivity(intent)
                            }
                        }
                    }
                }
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
                // Floored at zero so that an unmatched stop cannot drive the count negative.
                activeActivityCount = (activeActivityCount - 1).coerceAtLeast(0)
                Log.d(TAG, "onActivityStopped:" + activeActivityCount)
                if (activeActivityCount == 0) {
                    isForeground = false
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        })
    }

    /**
     * Holds the number of activities started but not yet stopped; only the lifecycle callbacks
     * above change it.
     */
    var activeActivityCount = 0

    private fun configAutoSize() {
        Log.d(TAG, "configAutoSize")
        // Scales the UI by screen width rather than device size and enables custom fragments; the
        // adapt listener only logs.
        UMPAutoSizeConfig.getInstance()
            .setCustomFragment(true).setUseDeviceSize(false)
            .setBaseOnWidth(true)
            .setOnAdaptListener(object : OnAdaptListener {
                override fun onAdaptBefore(target: Any, activity: Activity?) {
                    Log.d(TAG, "onAdaptBefore")
                }

                override fun onAdaptAfter(target: Any, activity: Activity?) {
                    Log.d(TAG, "onAdaptAfter")
                }
            })
        UMPAutoSize.initCompatMultiProcess(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        UMPNetworkChangeManager.getInstance().unRegisterAllNetworkChange()
    }
}
