/*
 * Keeps batches of items in memory, each with its timestamp and an optional error, and answers
 * reads by timestamp. append prunes expired and empty batches before adding the new one, while
 * replace discards everything for a single batch. Reads merge all batches stamped at or after a
 * given timestamp into one set.
 */
package tech.solnovia.sdk

import co.touchlab.kermit.KLogging
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import tech.solnovia.AtomicReference
import tech.solnovia.freeze
import tech.solnovia.dto.Item

/**
 * Storage that keeps data in memory for a limited time
 */
class InMemoryRepo<T : Item> : Repository<T> {
    private val reference = AtomicReference<List<DataWithTimestamp<T>>>(emptyList())
    private val newestItemTimestampRef = AtomicReference(0L)

    override fun newestItemTimestamp(): Long = newestItemTimestampRef.value

    override fun append(
        items: Set<T>,
        timestamp: Long,
        error: String?,
    ) {
        val data = DataWithTimestamp(timestamp, items, error)
        val newData =
            reference.value
                .filter { current -> timestamp < current.timestamp + storingTimeout && current.data.isNotEmpty() }
                .plus(data)
        reference.value = newData.freeze()
        // Holds the newest batch timestamp among the kept batches, not the item timestamps.
        newestItemTimestampRef.value = if (newData.isEmpty()) 0 else newData.maxOf { it.timestamp }
    }

    override fun replace(
        items: Set<T>,
        timestamp: Long,
        error: String?,
    ) {
        val data = DataWithTimestamp(timestamp, items, error)
        reference.value = listOf(data).freeze()
        // Unlike append, this takes the newest timestamp from the items themselves, and gives 0
        // for an empty set even though the batch is still stored.
        newestItemTimestampRef.value = if (items.isEmpty()) 0 else items.maxOf { it.timestamp }
    }

    override fun getItems(previousReadTimestamp: Long): Set<T>? {
        val refValue = reference.value
        val result = mutableSetOf<T>()
        var found = false
        for (value in refValue) {
            if (value.timestamp >= previousReadTimestamp) {
                result.addAll(value.data)
                found = true
            }
        }
        // null means no batch was at or after previousReadTimestamp; an empty set means such
        // batches existed but held no items.
        return if (found) result.toSet() else null
    }

    override fun getErrors(): Set<String> = reference.value.mapNotNull { it.error }.toSet()

    override fun getErrors(previousReadTimestamp: Long): Set<String> = reference.value.filter { it.timestamp >= previousReadTimestamp }.mapNotNull { it.error }.toSet()

    /**
     * Items stored together with their timestamp and an optional error
     */
    data class DataWithTimestamp<T : Item>(val timestamp: Long, val data: Set<T>, val error: String? = null)

    companion object : KLogging() {
        /**
         * Maximal duration when data is valid
         */
        val storingTimeout = 5.toDuration(DurationUnit.MINUTES).inWholeMilliseconds
    }
}
