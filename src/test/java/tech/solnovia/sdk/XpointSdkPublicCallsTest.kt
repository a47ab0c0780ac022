/*
 * Runs the SDK against a local XpointServer that holds one area. The server's url goes into a
 * system property before the SDK instance is fetched, location permissions are granted, and fixes
 * are set through a Page. The area lookup is checked near the area, far from it and after the
 * server closes. Logging severity is checked by counting debug lines, and
 * InMemoryConfigurationProvider is checked alone and layered on a base.
 */
package tech.solnovia.sdk

import android.Manifest
import android.util.Log
import co.touchlab.kermit.Severity
import com.app.android.Page
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import tech.solnovia.server.XpointServer

/** The "XpointSdk public calls" job: the jurisdiction-area lookup, the logging severity, the in-memory configuration. */
@RunWith(RobolectricTestRunner::class)
class XpointSdkPublicCallsTest {

    @Test
    fun suitableAreaFollowsTheLatestFixAndTheSeverityGovernsEveryLogger() {
        // The first fix lies within a thousandth of a degree of this area's coordinates and the
        // second is nearly a degree off in each, so only the first should match.
        XpointServer(XpointServer.Area("area-1", "Area 1", 40.7128, -74.0060, 25_000.0), 1).use { server ->
            System.setProperty(EnvironmentType.ROUTING_SERVICE_URL_PROPERTY, server.url)
            val page = Page.open(null)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            val sdk = XpointSdk.getInstance()

            page.location(40.7130, -74.0050)
            val inside = sdk.suitableJurisdictionAreaTC("client-1", "brand-1")
            assertEquals(XpointSdkApi.JurisdictionArea("area-1", "Area 1"), inside?.preferableArea)
            assertEquals(listOf(XpointSdkApi.JurisdictionArea("area-1", "Area 1")), inside?.candidateAreas)

            page.advance(10_000)
            page.location(41.5, -73.0)
            // Away from every area a result is still returned, with no preferable area.
            assertNull(sdk.suitableJurisdictionAreaTC("client-1", "brand-1")!!.preferableArea)
            server.close()
            // The lookup's failure reaches the caller
            assertThrows(XpointSdkException::class.java) { sdk.suitableJurisdictionAreaTC("client-1", "brand-1") }
        }

        // A repeated init and a time estimate each log one debug line, under two classes' loggers.
        fun debugLines(): Int {
            // Clears earlier lines so that only this round's logs count.
            ShadowLog.clear()
            XpointSdk.init("key", InMemoryConfigurationProvider())
            ServerTimeEstimator().estimateDifference(null, 0, 0)
            // Only DEBUG lines under these two tags count, so the stubs' info lines are ignored.
            return ShadowLog.getLogs().count { it.type == Log.DEBUG && it.tag in setOf("XpointSdk", "ServerTimeEstimator") }
        }
        try {
            XpointSdk.setLoggingSeverity(Severity.Info)
            assertEquals(0, debugLines())
            XpointSdk.setLoggingSeverity(Severity.Debug)
            assertEquals(2, debugLines())
        } finally {
            // Severity is set on XpointSdk itself, not on an instance, so it is put back to Debug
            // even when an assert fails.
            XpointSdk.setLoggingSeverity(Severity.Debug)
        }
    }

    @Test
    fun configurationHoldsItsValuesOrCopiesItsBaseOnceAndWritesThrough() {
        val direct = InMemoryConfigurationProvider(client = "client-1", initialUserId = "user-7", initialBrandName = "brand-1")
        assertEquals(listOf("client-1", "user-7", null, null, "brand-1"), direct.values())
        direct.destroy()
        assertEquals(List(5) { null }, direct.values())

        val base = InMemoryConfigurationProvider(client = "client-1", initialUserId = "user-7", initialGameUrl = "https://game", initialCustomData = "data")
        val layered = InMemoryConfigurationProvider(base = base)
        base.clientBrand = "brand-1"
        // The brand set on base after layered was built still shows, so the copy is taken no
        // earlier than this first read; the client change below comes later and is not seen.
        assertEquals(listOf("client-1", "user-7", "https://game", "data", "brand-1"), layered.values())
        base.client = "client-2"
        assertEquals("client-1", layered.client)
        layered.userId = "user-8"
        // Writes on layered reach base, which also keeps the client-2 set on it directly.
        assertEquals(listOf("client-2", "user-8"), listOf(base.client, base.userId))
        layered.destroy()
        assertEquals(List(5) { null }, layered.values())

        // An initial value together with a base is refused.
        assertThrows(RuntimeException::class.java) { InMemoryConfigurationProvider(initialCustomData = "data", base = base) }
    }

    private fun ConfigurationProvider.values() = listOf(client, userId, gameUrl, customData, clientBrand)
}
