/*
 * A LifecycleOwner whose lifecycle accepts observers but drops them, so none is ever called, and
 * whose state is fixed at RESUMED.
 */
package com.quaretor.component.net.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** The owner of app-wide requests: always resumed, never destroyed. */
class ApplicationLifecycle : LifecycleOwner {
    private val lifecycle = object : Lifecycle() {
        // Nothing is stored, so adding an observer keeps no reference to it.
        override fun addObserver(observer: LifecycleObserver) {}

        override fun removeObserver(observer: LifecycleObserver) {}

        override fun getCurrentState(): State = State.RESUMED
    }

    override fun getLifecycle(): Lifecycle = lifecycle
}
