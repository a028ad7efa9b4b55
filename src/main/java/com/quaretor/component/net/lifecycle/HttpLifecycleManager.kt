/*
 * Cancels a host's requests when the host is destroyed: bind attaches an observer, and on
 * ON_DESTROY the observer removes itself and calls UMPHttpClient.cancel with that owner.
 */
package com.quaretor.component.net.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.quaretor.component.net.api.UMPHttpClient

/**
 * 绑定请求宿主生命周期，并在宿主销毁时取消网络请求
 */
class HttpLifecycleManager : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                val owner = source
                owner.lifecycle.removeObserver(this)
                UMPHttpClient.cancel(owner)
            }

            else -> {}
        }
    }

    companion object {

        @JvmStatic
        fun bind(owner: LifecycleOwner?) {
            // Each call adds a new observer, so binding one owner twice makes cancel run twice on
            // destroy; a null owner is ignored.
            owner?.lifecycle?.addObserver(HttpLifecycleManager())
        }
    }
}
