/*
 * Base class with a settable weak owner reference whose usable owner is looked up through
 * LifecycleOwnerResolver.
 */
package com.quaretor.component.net.base

import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference

/**
 * 基础实现，供业务方直接继承
 */
abstract class LifecycleOwnerRef : ILifecycleOwnerRef {

    override var lifecycleOwnerRef: WeakReference<LifecycleOwner>? = null

    /**
     * Recomputed on each read, so it turns null once the owner is collected or destroyed.
     */
    val lifecycleOwner: LifecycleOwner?
        get() = LifecycleOwnerResolver.resolveOwner(this)
}
