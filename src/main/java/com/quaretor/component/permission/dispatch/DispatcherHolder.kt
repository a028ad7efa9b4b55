/*
 * Supplies the dispatcher; each call creates a new DefaultDispatcher.
 */
package com.quaretor.component.permission.dispatch

object DispatcherHolder {

    @JvmStatic
    fun getDispatcher(): Dispatcher {
        return DefaultDispatcher()
    }

}
