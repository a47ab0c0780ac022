/*
 * Base for a stored reading. Equality and hash use both the timestamp and the id, so a record with
 * a null id never equals one that has an id.
 */
package tech.solnovia.db

import tech.solnovia.getCurrentTimestamp

/**
 * A stored reading: when it was taken, and its local id once it has one.
 */
open class Record(val timestamp: Long = getCurrentTimestamp(), val id: Long? = null) {

    override fun equals(other: Any?): Boolean = other is Record && timestamp == other.timestamp && id == other.id

    override fun hashCode(): Int = 31 * timestamp.hashCode() + (id?.hashCode() ?: 0)
}
