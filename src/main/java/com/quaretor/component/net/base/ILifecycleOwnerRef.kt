/*
 * Contract exposing a weakly held lifecycle owner and a tag used when logging.
 */
package com.quaretor.component.net.base

import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference

/**
 * 定义获取宿主生命周期持有者的契约
 */
interface ILifecycleOwnerRef {
    val lifecycleOwnerRef: WeakReference<LifecycleOwner>?
    val tag: String
}
