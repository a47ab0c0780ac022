/*
 * A process-wide singleton, reached through instance, that keeps brand ids in a concurrent set so
 * that threads can mark and query brands without locking; marking a brand twice, or unmarking one
 * that is absent, changes nothing.
 */
package com.evdedex.messaging.background

import java.util.concurrent.ConcurrentHashMap

/** Which brands have a co-browse session on screen. */
class CoBrowseManager private constructor() {
    private val activeBrands = ConcurrentHashMap.newKeySet<String>()

    fun setIsCobrowseActive(brandId: String, isActive: Boolean) {
        if (isActive) activeBrands.add(brandId) else activeBrands.remove(brandId)
    }

    fun isCobrowseActive(brandId: String) = brandId in activeBrands

    companion object {
        val instance = CoBrowseManager()
    }
}
