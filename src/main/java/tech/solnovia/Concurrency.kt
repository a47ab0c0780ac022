/*
 * Small JVM helpers: a volatile holder, a map replaced by compare-and-set on an immutable
 * snapshot, identity freeze functions, a wall-clock timestamp and a random UUID string.
 */
package tech.solnovia

import java.util.UUID

/**
 * A value that threads read and replace whole.
 */
class AtomicReference<T>(initial: T) {
    @Volatile
    var value: T = initial
}

/**
 * A map that is replaced whole on each change, so a snapshot never changes under its reader.
 */
class CasMap<K, V> {
    private val ref = java.util.concurrent.atomic.AtomicReference<Map<K, V>>(emptyMap())

    fun snapshot(): Map<K, V> = ref.get()

    operator fun set(key: K, value: V) {
        // updateAndGet runs the lambda again if another thread replaced the map first, so
        // concurrent changes never lose each other's entries; for that reason the lambda can run
        // more than once.
        ref.updateAndGet { it + (key to value) }
    }

    fun remove(key: K) {
        ref.updateAndGet { it - key }
    }
}

/**
 * Objects are shared between threads as they are on the JVM.
 */
fun <T> T.freeze(): T = this

@JvmName("freezeValue")
fun <T> freeze(value: T): T = value

fun getCurrentTimestamp(): Long = System.currentTimeMillis()

fun uuid(): String = UUID.randomUUID().toString()
