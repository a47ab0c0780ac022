/*
 * Checks SessionManager's start rules, the conversion of Android Location objects into
 * LocationInfo and GpsItem, and ServerTimeEstimator's offset. It runs under Robolectric so that
 * Location can be built and filled in. The session test restarts one key three times and reads
 * time only from the now field, so every scheduled check lies a fixed distance ahead.
 */
package tech.solnovia.sdk

import android.location.Location
import kotlin.time.Duration.Companion.seconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tech.solnovia.db.LocationInfo.Companion.toLocationInfo
import tech.solnovia.db.LocationInfo.Companion.toLocationItem
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.dto.GpsItem

/** Sessions, fixes and the server's clock: the rules that log or read Android's classes. */
@RunWith(RobolectricTestRunner::class)
class SessionsAndFixesTest {

    /**
     * Never reassigned, so the { now } time source always gives 1 000 000.
     */
    private var now = 1_000_000L

    @Test
    fun startingReusesAnActiveSessionAndReplacesAStoppedOne() {
        var noActiveSessions = 0
        val manager = SessionManager("Android", "1.0", "15", { "sn-1" }, { now }, noActiveSessionsListener = { noActiveSessions++ })
        val key = SessionKey("client-1", "user-7", "brand-1", null, EnvironmentType.PROD)

        val (created, createdReused) = manager.createOrGetForStarting(key, startNeeded = true)
        assertFalse(createdReused)
        created.scheduleCheck(CheckRequestType.INTERVAL, now + 60_000)
        // Starting again while the session is active returns the same object, paired with true.
        assertEquals(created to true, manager.createOrGetForStarting(key, startNeeded = true))

        // Stopped with its next check 60 s away: the same session id goes on after that delay, with what it had.
        created.customDataRef.value = "data-1"
        created.stop()
        assertEquals(1, noActiveSessions)
        val (continued, continuedReused) = manager.createOrGetForStarting(key, startNeeded = true)
        assertFalse(continuedReused)
        assertNotSame(created, continued)
        assertEquals(created.key, continued.key)
        // Here the delay equals the 60 000 ms between now and the scheduled check.
        assertEquals(60.seconds, continued.continuesWithDelay)
        assertEquals("data-1", continued.customData)
        assertTrue(continued.isActive())
        assertSame(continued, manager.getBy(created.id))

        // Stopped with its next check only 30 s away: a fresh session id, no delay.
        continued.scheduleCheck(CheckRequestType.INTERVAL, now + 30_000)
        continued.stop()
        val (fresh, _) = manager.createOrGetForStarting(key, startNeeded = true)
        // With 30 s left the id is not carried over, and the old id no longer resolves.
        assertNotEquals(continued.id, fresh.id)
        assertNull(fresh.continuesWithDelay)
        assertNull(manager.getBy(continued.id))
    }

    @Test
    fun locationsBecomeTruncatedE6InfoAndGpsItems() {
        val bare = Location(null as String?).apply {
            latitude = -0.1234567
            longitude = 40.9999999
            time = 5_000
        }
        val plain = bare.toLocationInfo()
        // Conversion truncates toward zero: -0.1234567 × 1e6 is about -123 456.7 and gives -123
        // 456, and 40.9999999 gives 40 999 999, not 41 000 000.
        assertEquals(listOf(-123_456, 40_999_999), listOf(plain.latitudeE6, plain.longitudeE6))
        assertEquals("", plain.provider)
        assertEquals(5_000L, plain.timestamp)
        assertEquals(listOf(null, null, null, null), listOf(plain.accuracy, plain.bearing, plain.altitude, plain.speed))

        val full = Location("gps").apply {
            latitude = 40.713
            longitude = -74.005
            accuracy = 5f
            bearing = 90f
            altitude = 12.5
            speed = 3f
            verticalAccuracyMeters = 2f
            speedAccuracyMetersPerSecond = 0.5f
        }.toLocationInfo()
        val before = System.currentTimeMillis()
        val item = full.toLocationItem("ad-1")
        // The item's timestamp is taken at conversion, not from the fix, so it can only be bounded
        // below by a clock read just before.
        assertTrue(item.timestamp >= before)
        assertEquals(
            GpsItem("ad-1", full.latitudeE6, full.longitudeE6, 5f, "gps", 90f, 12.5, 2f, 3f, 0.5f, item.timestamp, item.appTimestamp),
            item,
        )
    }

    @Test
    fun serverTimeIsClientTimeLessTheMeasuredDifference() {
        val estimator = ServerTimeEstimator()
        assertEquals(20_000L, estimator.convertToServerTime(20_000))
        estimator.estimateDifference(7_000, 10_000, 10_400)
        // 17 000 means a difference of 3 000, which matches 10 000 − 7 000, the first client time
        // less the server's time.
        assertEquals(17_000L, estimator.convertToServerTime(20_000))
        estimator.estimateDifference(null, 30_000, 30_100)
        // A measurement with no server time keeps the earlier difference.
        assertEquals(17_000L, estimator.convertToServerTime(20_000))
    }
}
