/*
 * Hands out increasing IDs from an atomic counter; the first call returns 1.
 */
package com.quaretor.slark.service.core.eventTrack

import java.util.concurrent.atomic.AtomicLong

object UniqueId {

    private val atomicLong = AtomicLong()

    @JvmStatic
    fun generateUniqueID():Long{
        return atomicLong.addAndGet(1)
    }

}
