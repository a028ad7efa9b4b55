/*
 * Turns a weak owner reference into a usable owner, returning null and logging under the ref's tag
 * when the owner is gone or destroyed.
 */
package com.quaretor.component.net.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.quaretor.component.net.api.UMPNetLog

/**
 * 负责解析生命周期持有者是否可用
 */
object LifecycleOwnerResolver {

    fun resolveOwner(ref: ILifecycleOwnerRef): LifecycleOwner? {
        val owner = ref.lifecycleOwnerRef?.get()
        val validOwner = owner?.takeIf {
            // Only DESTROYED is rejected, so INITIALIZED or CREATED owners pass.
            it.lifecycle.currentState != Lifecycle.State.DESTROYED
        }
        if (validOwner == null) {
            UMPNetLog.print(
                ref.tag,
                "宿主已被销毁，请求无法进行"
            )
        }
        return validOwner
    }
}
