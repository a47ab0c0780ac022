/*
 * Returns the cached value for key, or runs block and stores its result with the shared
 * jurisdiction cache lifetime, measured in wall-clock epoch milliseconds.
 */
package tech.solnovia.sdk

import kotlinx.coroutines.coroutineScope
import kotlinx.datetime.Clock
import tech.solnovia.CasMap
import tech.solnovia.getOrPutExpiring

private suspend fun <K, V> CommonSdk.withCache(cache: CasMap<K, V>, key: K, block: () -> V): V =
    coroutineScope {
        cache.getOrPutExpiring(
            key,
            CommonSdk.JURISDICTION_CACHE_TIME,
            { Clock.System.now().toEpochMilliseconds() }
        ) {
            block()
        }
    }
