/*
 * Hosts the system permission dialog for a request, using a callback held in a static field.
 * onCreate rebuilds the result items from the Intent and asks the callback's handler about round
 * 1. The handler answers through feedback(), which either shows the system prompt or ends the
 * request. Each system answer updates the items and may start another round. finishWithResults
 * reports the granted and denied lists and closes the activity.
 */
package com.quaretor.component.permission.model

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.quaretor.component.permission.api.model.IUMPPermissionFeedback
import com.quaretor.component.permission.api.model.UMPPermissionResultItem

class PermissionActivity : AppCompatActivity(), IUMPPermissionFeedback {

    private lateinit var resultItems: ArrayList<UMPPermissionResultItem>
    /**
     * Keyed by permission name, so system results, which arrive by name, update the matching item
     * in resultItems.
     */
    private lateinit var resultMap: HashMap<String, UMPPermissionResultItem>
    private var retryStrategy = false
    /**
     * Counts the system prompts actually shown; handlers are given the number of the coming
     * prompt, requestRound + 1.
     */
    private var requestRound = 0
    /**
     * Names not yet granted. An empty list means everything was granted, and that is how
     * allGranted is decided.
     */
    private val pendingPermissions = ArrayList<String>()

    companion object {
        fun getPermissionsKey(): String {
            return permissionsKey
        }

        private var permissionsKey = "permissions"
        private var callback: PermissionCallback? = null

        fun setCallback(callback: PermissionCallback?) {
            this.callback = callback
        }

        fun getRetryStrategyKey(): String {
            return retryStrategyKey
        }

        private var retryStrategyKey = "retry_strategy"

        // A single fixed code tags this activity's requests, so onRequestPermissionsResult ignores
        // any other results.
        private var requestCode = 1

    }

    private fun requestPending() {
        callback?.requestPermissions(this, pendingPermissions, requestRound + 1, this)
    }

    private fun finishWithResults() {
        val grantedItems = ArrayList<UMPPermissionResultItem>()
        val deniedItems = ArrayList<UMPPermissionResultItem>()
        resultItems.forEach {
            if (it.guarantee) {
                grantedItems.add(it)
            } else {
                deniedItems.add(it)
            }
        }

        // Example: items CAMERA(true) and AUDIO(false) give granted [CAMERA], denied [AUDIO] and
        // allGranted false.
        callback?.run {
            this.onPermissionResult(
                pendingPermissions.isEmpty(),
                grantedItems,
                deniedItems,
                requestRound
            )
        }

        this.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The item list comes from DefaultDispatcher under the same key, with granted permissions
        // already marked true.
        resultItems = intent.getSerializableExtra(permissionsKey) as ArrayList<UMPPermissionResultItem>
        resultMap = HashMap()
        resultItems.forEach {
            resultMap[it.permission] = it
            if (!it.guarantee) {
                pendingPermissions.add(it.permission)
            }
        }
        retryStrategy = intent.getBooleanExtra(retryStrategyKey, false)

        //request permission
        requestPending()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PermissionActivity.requestCode) {
            // If the request is interrupted and the arrays come back empty, no item changes and
            // the pending list stays the same.
            for (index in grantResults.indices) {
                val granted = (grantResults[index] == PackageManager.PERMISSION_GRANTED)
                val permission = permissions[index]
                val resultItem = resultMap[permission]
                // Every returned name was requested from pendingPermissions, and all of those
                // names came from resultMap.
                resultItem!!.guarantee = granted
                if (granted) {
                    pendingPermissions.remove(permission)
                }
            }
            // Without the retry strategy a single round ends the request even if some stay denied.
            // A permission the system refuses without asking (never ask again) is not asked again.
            if (pendingPermissions.isNotEmpty() && retryStrategy &&
                pendingPermissions.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }) {
                //retry need more permissions
                requestPending()
                return
            }
            finishWithResults()
        }
    }

    /**
     * Example: the round 1 handler calls feedback(true), the prompt shows and requestRound becomes
     * 1, so a retry tells the handler round 2.
     */
    override fun feedback(goon: Boolean) {
        if (goon) {
            val permissionArray = pendingPermissions.toTypedArray()
            ActivityCompat.requestPermissions(this, permissionArray, requestCode)
            requestRound++
        } else {
            finishWithResults()
        }
    }
}
