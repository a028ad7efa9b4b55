/*
 * Loads the implementations of a service interface through java.util.ServiceLoader and caches each
 * non-empty result, keyed by the interface class. loadFirstOrNull and loadFirst both go through
 * loadAll, which checks the cache and loads providers while holding one lock on the cache.
 */
package com.quaretor.slark.service.loader

import com.quaretor.slark.service.core.util.H5Log
import java.util.ServiceLoader
import java.util.concurrent.ConcurrentHashMap

object ServiceLoaderHelper {
    private const val TAG = "H5ServiceLoaderHelper"
    private val serviceCache = ConcurrentHashMap<Class<*>, MutableList<*>>()

    @JvmStatic
    fun <T> loadFirstOrNull(c: Class<T>): T? {
        return loadAll(c).firstOrNull()
    }

    @JvmStatic
    fun <T> loadFirst(c: Class<T>): T {
        // Throws NoSuchElementException when no implementation is found.
        return loadAll(c).first()
    }

    @JvmStatic
    fun <T> loadAll(c: Class<T>): List<T> {
        synchronized(serviceCache) {
            var list = serviceCache[c] as? List<T>
            H5Log.d("ServiceLoaderHelper", "get $c instance cache number is ${list?.size}")
            if (list == null) {
                list = ServiceLoader.load(c).iterator().asSequence().toList()
                H5Log.d("ServiceLoaderHelper", "get $c instance number is ${list.size}")
                // An empty result is not cached, so the next call scans for providers again.
                if (list.isNotEmpty()) {
                    val u = (serviceCache[c]
                            ?: mutableListOf<Any>().also { serviceCache[c] = it }) as MutableList<T>
                    u.addAll(list)
                }
            }
            return list
        }
    }
}
