/*
 * Stops every active session, then uses reflection to clear XpointSdk's private static instance
 * and reset its location-subscription flag, so the next getInstance or init starts from nothing.
 */
package tech.solnovia.sdk

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Each app start is a new process, which begins with no SDK. The tests share one JVM, so the SDK
 * that an earlier test started is stopped and forgotten here.
 */
object XpointSdkReset {

    @JvmStatic
    fun reset() {
        XpointSdk.getInstanceUnsafe()?.sessionManager?.activeSessions()?.forEach { it.stop() }
        XpointSdk::class.java.getDeclaredField("xpointSdk").apply { isAccessible = true }.set(null, null)
        (XpointSdk::class.java.getDeclaredField("locationUpdatesSubscribed").apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)
    }
}
