/*
 * Looks up implementations of a class through java.util.ServiceLoader and keeps each non-empty
 * result in a concurrent map keyed by that class, so later lookups return the same instances.
 * loadFirstOrNull and loadFirst both go through loadAll and take its first element.
 */
package com.quaretor.component.serviceLoader

import android.util.Log
import java.util.ServiceLoader
import java.util.concurrent.ConcurrentHashMap

object UMPServiceLoaderHelper {

    const val TAG = "H5ServiceLoaderHelper"


    @JvmField
    val serviceCache: MutableMap<Class<*>, List<*>> =
        ConcurrentHashMap()

    @JvmStatic
    fun <T> loadFirstOrNull(c: Class<T>): T? {
        return loadAll(c).firstOrNull()
    }

    @JvmStatic
    fun <T> loadFirst(c: Class<T>): T {
        // Throws NoSuchElementException when no implementation is registered.
        return loadAll(c).first()
    }

    @JvmStatic
    fun <T> loadAll(c: Class<T>): List<T> {
        var instanceList: List<T>?
        synchronized(serviceCache) {
            instanceList = (serviceCache[c] as? List<T>)
            Log.d("ServiceLoaderHelper", "get $c instance cache number is ${instanceList?.size}")
            if (instanceList == null) {
                // load from service loaders
                val serviceLoader = ServiceLoader.load(c).iterator()
                val instances = serviceLoader.asSequence().toList()
                Log.d("ServiceLoaderHelper", "get $c instance number is ${instances.size}")
                // Empty results are not cached, so a class with no implementations is searched
                // again on every call.
                if (instances.isNotEmpty()) {
                    instanceList = instances
                    val list = serviceCache.getOrPut(c) { mutableListOf<T>() } as MutableList<T>
                    list.addAll(instances)
                }
            }
        }
        return instanceList ?: listOf()
    }

}
