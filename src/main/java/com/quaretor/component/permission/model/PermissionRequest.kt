/*
 * Working state of one dispatch: the pending permission names, the retry flag, the callback and
 * the per-permission results passed on to PermissionActivity.
 */
package com.quaretor.component.permission.model

import android.content.Context
import com.quaretor.component.permission.api.model.UMPPermissionResultItem

class PermissionRequest(val context: Context) {

    var permissions: ArrayList<String> = arrayListOf()
    var callback: PermissionCallback? = null
    var enableRetryStrategy: Boolean = false
    var resultItems: ArrayList<UMPPermissionResultItem> = arrayListOf()

}
