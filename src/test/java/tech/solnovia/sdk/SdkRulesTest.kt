/*
 * Tests the SDK rules that run on plain JUnit without an Android runner. These are InMemoryRepo
 * batches, CollectedData slices per data type, SdkState predicates, error classifiers, getHash and
 * Scheduler. The HTTP classifiers are checked on real ktor exceptions from a local HttpServer,
 * which answers with whatever status code its path names.
 */
package tech.solnovia.sdk

import com.sun.net.httpserver.HttpServer
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.get
import java.io.IOException
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.solnovia.dto.CellItem
import tech.solnovia.dto.DataCollectionErrors
import tech.solnovia.dto.DeviceItem
import tech.solnovia.dto.GpsItem
import tech.solnovia.dto.WiFiItem

/** The rules that need no Android: collected data, states, error classifiers, the hash and the scheduler. */
class SdkRulesTest {

    /**
     * Only latitude and timestamp vary, so items built with different latitudes are distinct set
     * members.
     */
    private fun gps(latitudeE6: Int, timestamp: Long) = GpsItem("ad-1", latitudeE6, 0, null, "gps", null, null, null, null, null, timestamp, null)

    @Test
    fun repoAppendsReplacesAndForgetsStaleBatches() {
        val repo = InMemoryRepo<GpsItem>()
        // An empty repo gives null, not an empty set.
        assertNull(repo.getItems(0))
        val (a, b, c) = listOf(gps(1, 50), gps(2, 60), gps(3, 70))
        repo.append(setOf(a), 1_000, "weak signal")
        repo.append(setOf(b), 2_000, null)
        assertEquals(setOf(a, b), repo.getItems(0))
        // getItems filters by batch time, including a batch at exactly the given time.
        assertEquals(setOf(b), repo.getItems(2_000))
        assertNull(repo.getItems(2_001))
        // 2_000 is the newest batch's time, not item b's own 60.
        assertEquals(2_000L, repo.newestItemTimestamp())
        assertEquals(setOf("weak signal"), repo.getErrors(0))
        // The error of the batch at 1_000 falls before 1_500; errors come back as an empty set,
        // not null.
        assertEquals(emptySet<String>(), repo.getErrors(1_500))

        // A batch five minutes older than the new one goes, with its error.
        repo.append(setOf(c), 301_000, null)
        assertEquals(setOf(b, c), repo.getItems(0))
        assertEquals(emptySet<String>(), repo.getErrors())

        // Replace keeps only its batch: an empty one reads as an empty set, not null; newest is the newest item's time.
        repo.replace(emptySet(), 400_000, "denied")
        assertEquals(emptySet<GpsItem>(), repo.getItems(0))
        assertEquals(0L, repo.newestItemTimestamp())
        assertEquals(setOf("denied"), repo.getErrors())
        repo.replace(setOf(a, c), 500_000, null)
        // The newer of a (50) and c (70).
        assertEquals(70L, repo.newestItemTimestamp())

        // Append drops earlier batches that hold no items.
        repo.replace(emptySet(), 600_000, "denied")
        repo.append(setOf(b), 600_001, null)
        // The error of the empty "denied" batch goes with it.
        assertEquals(emptySet<String>(), repo.getErrors())
        assertEquals(setOf(b), repo.getItems(0))
    }

    @Test
    fun slicesGiveTheNewestDeviceItemAndEachTypeSinceItsLastSend() {
        val data = CollectedData()
        val session = Session(
            key = SessionKey("client-1", "user-7", "brand-1", "s-1", EnvironmentType.PROD),
            platform = "Android", osVersion = "15", appVersion = "1.0", serialNumber = "sn-1", currentTimeMillis = { 0L },
            clientConfigService = null, continuesWithDelay = null, whenSessionStopped = {}, clientSideDenyListener = null,
        )
        val devices = (1L..3L).map { DeviceItem("ad-1", "maker", "model", "15", true, it) }
        data.deviceItemsRepo.append(devices.toSet(), 100, null)
        session.lastSent(CollectedDataType.DEVICE, 1_000)
        // lastSent 1_000 is after the batch at 100, yet the device slice still gives the item with
        // the newest timestamp, 3.
        assertEquals(setOf(devices[2]), data.getDeviceItems(session).items)

        val (wifiOld, wifiNew) = listOf("a", "b").map { WiFiItem("ad-1", it, false, "net-$it", timestamp = 1L) }
        val (cellOld, cellNew) = listOf(1, 2).map { CellItem("ad-1", 1, it, -70, "lte", 1, 1, 1, "310", "260", 1, 1) }
        val (gpsOld, gpsNew) = listOf(gps(1, 1), gps(2, 2))
        data.wiFiItemsRepo.append(setOf(wifiOld), 100, null)
        data.wiFiItemsRepo.append(setOf(wifiNew), 200, "scan failed")
        data.cellItemsRepo.append(setOf(cellOld), 200, "no service")
        data.cellItemsRepo.append(setOf(cellNew), 300, null)
        data.gpsItemsRepo.append(setOf(gpsOld), 300, null)
        data.gpsItemsRepo.append(setOf(gpsNew), 400, "GPS off")
        session.lastSent(CollectedDataType.WIFI, 150)
        session.lastSent(CollectedDataType.CELL, 250)
        session.lastSent(CollectedDataType.GPS, 350)

        val wireless = data.getWireless(session)
        // Only the batch at 200, after WiFi's 150, is given, with that batch's error.
        assertEquals(setOf(wifiNew), wireless.items)
        assertEquals(DataCollectionErrors(CollectedDataType.WIFI, listOf("scan failed")), wireless.errors)
        val cells = data.getCells(session)
        assertEquals(setOf(cellNew), cells.items)
        // Cell's error belongs to the batch at 200, before 250, so errors are null rather than
        // empty.
        assertNull(cells.errors)
        val fixes = data.getGPS(session)
        assertEquals(setOf(gpsNew), fixes.items)
        assertEquals(DataCollectionErrors(CollectedDataType.GPS, listOf("GPS off")), fixes.errors)
    }

    @Test
    fun statesTellLoginConnectionAndActivity() {
        val connected = ConnectionStatus.CONNECTED
        val error = ConnectionStatus.ERROR
        // isLoggedIn, canStartGame, isActive, isConnectionError, connectionStatus(), ConnectionStatus.fromState
        val expected = mapOf(
            SdkState.SLEEP_CONNECTING to listOf(false, false, false, false, null, null),
            SdkState.SLEEP_CONNECTED to listOf(false, false, false, false, null, connected),
            SdkState.SLEEP_ERROR to listOf(false, false, false, true, error, error),
            SdkState.LOGGED_CONNECTING to listOf(true, false, false, false, null, null),
            SdkState.LOGGED_CONNECTED to listOf(true, true, false, false, connected, connected),
            SdkState.LOGGED_ERROR to listOf(true, false, false, true, error, error),
            SdkState.CHECKING to listOf(true, true, true, false, connected, null),
            SdkState.ALLOWED to listOf(true, true, true, false, connected, connected),
            SdkState.DENIED to listOf(true, true, false, false, connected, connected),
        )
        SdkState.entries.forEach {
            // A state with no row gives a null expected list, so every new SdkState entry needs a
            // row here.
            assertEquals(it.name, expected[it], listOf(it.isLoggedIn(), it.canStartGame(), it.isActive(), it.isConnectionError(), it.connectionStatus(), ConnectionStatus.fromState(it)))
        }
    }

    @Test
    fun errorsAreClassifiedByHttpStatusOrMessageAndClientsHashedLowercased() = runBlocking {
        // Port 0 lets the system pick a free port; the handler answers with the status named by
        // the path and no body.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(it.requestURI.path.drop(1).toInt(), -1); it.close() }
            start()
        }
        // expectSuccess makes ktor throw for every non-2xx status.
        val client = HttpClient(CIO) { expectSuccess = true }
        suspend fun failure(status: Int) = runCatching { client.get("http://127.0.0.1:${server.address.port}/$status") }.exceptionOrNull()!!
        try {
            val conflict = failure(409)
            val notFound = failure(404)
            assertEquals(listOf(true, false), listOf(conflict.isHTTPConflictError(), conflict.isNotFoundException()))
            assertEquals(listOf(false, true), listOf(notFound.isHTTPConflictError(), notFound.isNotFoundException()))
            // The classifiers go by the response status, not by text in a message.
            assertFalse(IOException("409 Conflict, 404 Not Found").let { it.isHTTPConflictError() || it.isNotFoundException() })
        } finally {
            client.close()
            server.stop(0)
        }

        assertTrue(Exception("Error Domain=NSURLErrorDomain Code=-999 \"cancelled\"").isNSURLCancellationException())
        // Only the full message shown above qualifies; a different code, the bare word, an empty
        // message or a null receiver do not.
        listOf(Exception("Domain=NSURLErrorDomain Code=-1001"), Exception("cancelled"), Exception(), null)
            .forEach { assertFalse("$it", it.isNSURLCancellationException()) }
        listOf(
            "Error Domain=NSURLErrorDomain Code=-1200", "Error Domain=NSURLErrorDomain Code=-1003", "ALERT_HANDSHAKE_FAILURE",
            "Unable to resolve host \"a\"", "SSL peer certificate or SSH remote key was not OK", "Couldn't resolve host name",
        ).forEach { assertTrue(it, Exception(it).isHostRelatedException()) }
        // A different code in the same domain, or the code without its domain, is not host
        // related.
        listOf(Exception("Error Domain=NSURLErrorDomain Code=-1001"), Exception("Code=-1200"), Exception())
            .forEach { assertFalse("$it", it.isHostRelatedException()) }

        // The expected hash is hex SHA-1, two digits per byte, of the salt followed by the client
        // id in lower case.
        val sha1 = MessageDigest.getInstance("SHA-1").digest("HASH_SALT_PLACEHOLDERclient-a".encodeToByteArray())
        // The mixed-case id must hash like its lower-case form.
        assertEquals(sha1.joinToString("") { "%02x".format(it) }, getHash("Client-A"))
    }

    @Test
    fun schedulerRethrowsKeepsPeriodicRunsGoingAndCancelsOnlyEarlierWork() = runBlocking {
        val scheduler = Scheduler("test", silent = true)
        // executeInScope returns the block's value.
        assertEquals(7, scheduler.executeInScope { 7 })
        val failure = IllegalStateException("failed")
        // The same exception instance is rethrown.
        assertSame(failure, runCatching { scheduler.executeInScope<Int> { throw failure } }.exceptionOrNull())

        val runs = AtomicInteger()
        val threeRuns = CountDownLatch(3)
        // Every run throws, yet three runs must happen, so a failed run does not stop the periodic
        // operation.
        scheduler.startPeriodicOperation("failing", 10) {
            runs.incrementAndGet()
            threeRuns.countDown()
            throw IOException("run failed")
        }
        assertTrue(threeRuns.await(10, TimeUnit.SECONDS))

        val started = CountDownLatch(1)
        val cancelled = CountDownLatch(1)
        // A job that waits until it is cancelled and signals when that happens.
        scheduler.launch {
            try {
                started.countDown()
                awaitCancellation()
            } catch (e: CancellationException) {
                cancelled.countDown()
                throw e
            }
        }
        assertTrue(started.await(10, TimeUnit.SECONDS))
        scheduler.cancelAll()
        assertTrue(cancelled.await(10, TimeUnit.SECONDS))
        // Lets a run already in flight finish before the count is taken.
        Thread.sleep(100)
        val runsAfterCancel = runs.get()
        val later = CountDownLatch(1)
        // The scheduler still runs new work after cancelAll.
        scheduler.launch { later.countDown() }
        assertTrue(later.await(10, TimeUnit.SECONDS))
        Thread.sleep(200)
        // No further periodic runs: cancelAll stopped the operation started before it.
        assertEquals(runsAfterCancel, runs.get())
    }
}
