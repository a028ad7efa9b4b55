/*
 * Holds the settings of a permission request; every field is mutable and starts with a default, so
 * an unset callback does nothing and an unset handler reports success.
 */
package com.quaretor.component.permission.config

import android.app.Activity
import android.content.Context
import com.quaretor.component.permission.api.model.IUMPPermissionFeedback
import com.quaretor.component.permission.api.model.UMPPermissionResultItem

/**
 * UMP 权限申请配置聚合对象。
 *
 * - permissions：待申请的权限集合
 * - resultCallback：请求结果回调
 * - context：上下文
 * - requestHandler：默认直接回调授权成功
 */
class PermissionConfig {
    @JvmField
    var permissions: ArrayList<String> = arrayListOf()
    @JvmField
    var resultCallback: ((Boolean, List<UMPPermissionResultItem>, List<UMPPermissionResultItem>?, Int) -> Unit) = { _, _, _, _ -> }
    @JvmField
    var showRationale: Boolean = false
    @JvmField
    var context: Context? = null
    // 默认直接通知授权成功
    @JvmField
    var requestHandler: (Activity, List<String>, Int, IUMPPermissionFeedback) -> Unit = { _, _, _, feedback ->
        feedback.feedback(true)
    }
}
