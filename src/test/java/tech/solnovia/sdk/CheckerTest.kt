/*
 * Tests Checker against ScriptedApi, an XpointApi whose answers come from lambdas the tests
 * replace, using a virtual clock. The field now is read by the environment, the session and the
 * checker, and the Duration lambda given to the checker adds to now instead of sleeping, so waits
 * and deadlines are measured exactly. Each test sets the script, calls check, then reads the
 * recorded calls and requests, the session's last result and the metrics channel.
 */
package tech.solnovia.sdk

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import java.io.IOException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tech.solnovia.dto.CheckPhase
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.dto.CheckStatus
import tech.solnovia.dto.CommonRequest
import tech.solnovia.dto.DeviceItem
import tech.solnovia.dto.ForceCheckStatus
import tech.solnovia.dto.ForceCheckStatusRequest
import tech.solnovia.dto.ForceCheckStatusResponse
import tech.solnovia.dto.GpsItem
import tech.solnovia.dto.InitForceResponse
import tech.solnovia.dto.LocationCheckRequest
import tech.solnovia.dto.MetricRequest
import tech.solnovia.sdk.location.GoogleXpointLocationProvider

@RunWith(RobolectricTestRunner::class)
class CheckerTest {

    /** Answers the check calls from a script and records them. */
    private class ScriptedApi : XpointApi(HttpClient(CIO)) {
        /**
         * Names of the calls, in order; requests grows in step, so requests[i] is the request of
         * calls[i].
         */
        val calls = mutableListOf<String>()
        val requests = mutableListOf<Any>()
        /**
         * By default every status call fails, so a check uses up its attempts unless a test sets
         * an answer.
         */
        var status: () -> CheckStatus? = { throw IOException("offline") }
        val forceResults = ArrayDeque<ForceCheckStatusResponse>()
        /**
         * By default each poll takes the next queued response; removeFirst throws on an empty
         * queue, so tests queue exactly the polls they expect.
         */
        var force: () -> ForceCheckStatusResponse = { forceResults.removeFirst() }
        var sync: () -> Result<Pair<CheckResult, Duration>> = { Result.failure(IOException("offline")) }

        override suspend fun checkStatus(session: Session, request: CommonRequest): CheckStatus? =
            record("status", request).let { status() }

        override suspend fun initForce(session: Session, request: CommonRequest): InitForceResponse =
            record("init", request).let { InitForceResponse("job-1") }

        override suspend fun forceResult(session: Session, request: ForceCheckStatusRequest): ForceCheckStatusResponse =
            record("result", request).let { force() }

        override suspend fun syncCheckRequest(session: Session, request: LocationCheckRequest): Result<Pair<CheckResult, Duration>> =
            record("sync", request).let { sync() }

        private fun record(call: String, request: Any) {
            calls += call
            requests += request
        }
    }

    /**
     * The virtual clock in milliseconds; starting above zero keeps its times apart from unset
     * ones.
     */
    private var now = 1_000_000L
    private val api = ScriptedApi()
    /**
     * Unlimited capacity means a send never suspends; tests read with tryReceive.
     */
    private val metrics = Channel<MetricRequest>(Channel.UNLIMITED)
    /**
     * The environment's clock reads the same now as the checker.
     */
    private val environment = RuntimeEnvironment.getApplication().let { Environment(it, GoogleXpointLocationProvider(it)) { now } }
    private val checker = Checker(api, environment, metrics, { now }, { now += it.inWholeMilliseconds }, Dispatchers.Unconfined) { _, _ -> null }
    private val session = Session(
        key = SessionKey("client-1", "user-7", "brand-1", "s-1", EnvironmentType.PROD),
        platform = "Android",
        osVersion = "15",
        appVersion = "1.0",
        serialNumber = "sn-1",
        currentTimeMillis = { now },
        clientConfigService = null,
        continuesWithDelay = null,
        whenSessionStopped = {},
        clientSideDenyListener = null,
    )
    /**
     * A sync callback that does nothing, for checks that send no collected data.
     */
    private val noSync: suspend (Session, Boolean) -> Unit = { _, _ -> }

    private fun status(status: CheckResponseStatus, interval: Int, vararg codes: Int) =
        CheckStatus(codes.map { CheckResponseError(it, "error $it") }, "r-${api.calls.size}", status, interval, CheckRequestType.INTERVAL)

    /**
     * The session's last result must be DENIED with exactly one error, which is returned.
     */
    private fun lastDeny(): CheckResponseError = session.lastResult(includeErrors = true, returnAsIs = true)!!
        .also { assertEquals(CheckResponseStatus.DENIED, it.status) }.errors!!.single()

    @Test
    fun legacyCheckRetriesWithinItsAttemptsAndDeadlineAndEscalatesToForce() = runBlocking {
        // A first check gets one attempt; with no answer the session gets a local deny and the call null.
        assertNull(checker.check(session, CheckRequestType.WAGERING_START, false, true, noSync))
        // A single status call, with no retry.
        assertEquals(listOf("status"), api.calls)
        assertEquals(CheckResponseError(Session.GENERIC_DENY_CODE, "No result after 1 attempt(s)"), lastDeny())

        // Any other check gets five attempts, each after a 2 s wait.
        api.calls.clear()
        val start = now
        assertNull(checker.check(session, CheckRequestType.INTERVAL, false, false, noSync))
        assertEquals(List(5) { "status" }, api.calls)
        // Five waits of 2 000 ms each.
        assertEquals(10_000L, now - start)
        assertEquals("No result after 5 attempt(s)", lastDeny().message)

        // Calls that take two minutes each run into the 5-minute deadline after the third.
        api.calls.clear()
        // Each call adds 120 s and fails: three attempts of 2 s plus 120 s reach 366 s, past the
        // 300 s deadline, while two reach only 244 s.
        api.status = { now += 120_000; throw IOException("slow") }
        assertNull(checker.check(session, CheckRequestType.INTERVAL, true, false, noSync))
        assertEquals(3, api.calls.size)
        assertEquals("No result after timeout", lastDeny().message)

        // After a status that is not ALLOWED, attempts are force checks, RECHECKs of the first request, until the
        // deadline that status sets: its next check (60 s away) less two work periods (10 s at most each).
        api.calls.clear()
        api.requests.clear()
        api.status = { status(CheckResponseStatus.DENIED, 60, 2002) }
        // Each poll adds 15 s against a deadline of 60 − 2 × 10 = 40 s: two polls stay inside it
        // and the third passes it.
        api.force = { now += 15_000; ForceCheckStatusResponse(ForceCheckStatus.COMPLETED, data = status(CheckResponseStatus.DENIED, 60, 2002)) }
        val denied = checker.check(session, CheckRequestType.INTERVAL, true, false, noSync)!!
        assertEquals(listOf("status") + List(3) { listOf("init", "result") }.flatten(), api.calls)
        // Request 0 belongs to the status call and request 1 to the first init.
        val first = (api.requests[0] as CommonRequest).clientInfo
        val recheck = (api.requests[1] as CommonRequest).clientInfo
        assertEquals(listOf(CheckPhase.INITIAL, CheckPhase.RECHECK), listOf(first.phase, recheck.phase))
        // The recheck points back at the first request's id.
        assertEquals(first.requestId, recheck.initialRequestId)
        assertEquals(2002, denied.errors!!.single().code)
        // The returned result is the very instance stored on the session.
        assertSame(denied, session.lastResult(includeErrors = true, returnAsIs = true))
    }

    @Test
    fun aCancelledCheckIsNeitherRetriedNorDenied() {
        // The API throws the coroutine cancellation itself.
        api.status = { throw CancellationException("cancelled") }
        assertThrows(CancellationException::class.java) {
            runBlocking { checker.check(session, CheckRequestType.INTERVAL, false, false, noSync) }
        }
        // Only one call: cancellation ends the check and is not retried.
        assertEquals(listOf("status"), api.calls)
    }

    @Test
    fun forceJobsFailIntoA4000DenyAndAreReadOnceTheyHoldData() = runBlocking {
        // A failed job becomes DENIED 4000 with interval 0, which ends the check at once.
        api.forceResults += ForceCheckStatusResponse(ForceCheckStatus.FAILED)
        val failed = checker.check(session, CheckRequestType.FORCE, true, false, noSync)!!
        assertEquals(listOf(CheckResponseStatus.DENIED, 4000, 0), listOf(failed.status, failed.errors!!.single().code, failed.nextCheckInterval))
        // A FORCE check starts with init, not a status call.
        assertEquals(listOf("init", "result"), api.calls)

        // A pending job and a completed one without data are polled again, a second apart; data keeps its own fields.
        api.calls.clear()
        // The data carries its own identity and location, which the result must keep.
        val data = status(CheckResponseStatus.ALLOWED, 30).copy(userId = "user-data", clientId = "client-data", country = "US", latitude = 40.7)
        api.forceResults += listOf(
            ForceCheckStatusResponse(ForceCheckStatus.PENDING),
            ForceCheckStatusResponse(ForceCheckStatus.COMPLETED),
            ForceCheckStatusResponse(ForceCheckStatus.COMPLETED, data = data),
        )
        val start = now
        assertEquals(data.toResult(), checker.check(session, CheckRequestType.FORCE, true, false, noSync))
        assertEquals(listOf("init", "result", "result", "result"), api.calls)
        // Two 1 s waits between three polls, so no wait comes before the first poll.
        assertEquals(2_000L, now - start)

        // With a jwt, the response's identity and location fields replace the data's.
        api.forceResults += ForceCheckStatusResponse(
            ForceCheckStatus.COMPLETED, data = data, jwt = "jwt-1", userId = "user-7", clientId = "client-1",
            country = "CA", state = "ON", latitude = 43.6, longitude = -79.4,
        )
        // Only the jwt, identity and location fields come from the response; the rest of the data
        // stays.
        assertEquals(
            data.copy(jwt = "jwt-1", userId = "user-7", clientId = "client-1", country = "CA", state = "ON", latitude = 43.6, longitude = -79.4).toResult(),
            checker.check(session, CheckRequestType.FORCE, true, false, noSync),
        )
    }

    @Test
    fun syncCheckDeniesLocallyWhenTheRequestFailsAndStampsLastSentOnlyOnSuccess() = runBlocking {
        // Turning on the synchronous feature sends the check through syncCheckRequest.
        session.clientConfig = ClientConfig(defaultApiUrl = "", jurisdictionAreaApiUrl = "", features = mapOf(Session.SYNCHRONOUS_CHECKER_FEATURE to true))
        val fix = GpsItem("ad-1", 40_713_000, -74_005_000, 5f, "gps", null, null, null, null, null, now, null)
        // The fix is stored in the GPS repo before the check, so the request should carry it.
        environment.collectedData.gpsItemsRepo.append(setOf(fix), now, null)
        val syncDevice: suspend (Session, Boolean) -> Unit = { _, _ ->
            environment.collectedData.deviceItemsRepo.replace(setOf(DeviceItem("ad-1", "maker", "model", "15", true, now)), now, null)
        }
        // The GPS data of the last request sent.
        fun sentGps() = (api.requests.last() as LocationCheckRequest).gpsData

        // The default sync answer fails, which gives a local deny.
        val denied = checker.check(session, CheckRequestType.INTERVAL, true, false, syncDevice)!!
        assertEquals(CheckResponseError(Session.GENERIC_DENY_CODE, "Check request failed"), denied.errors!!.single())
        assertSame(denied, session.lastResult(includeErrors = true, returnAsIs = true))
        assertEquals(setOf(fix), sentGps())
        // After a failure no type is stamped as sent, so the same data goes again next time.
        CollectedDataType.entries.forEach { assertEquals(0L, session.lastSent(it)) }
        // A failed request sends no metric.
        assertTrue(metrics.tryReceive().isFailure)

        val allowed = CheckStatus(emptyList(), "r-1", CheckResponseStatus.ALLOWED, 30, CheckRequestType.INTERVAL).toResult()
        api.sync = { Result.success(allowed to 5.milliseconds) }
        // lastSent is compared with wall-clock time; now, about 1 000 000 ms, is far below it, so
        // the stamps must come from the system clock.
        val before = System.currentTimeMillis()
        assertSame(allowed, checker.check(session, CheckRequestType.INTERVAL, true, false, syncDevice))
        assertEquals(setOf(fix), sentGps())
        CollectedDataType.entries.forEach { assertTrue(it.name, session.lastSent(it) >= before) }
        // A successful request sends one metric.
        assertTrue(metrics.tryReceive().isSuccess)

        // What was sent is not sent again.
        checker.check(session, CheckRequestType.INTERVAL, true, false, syncDevice)
        // The fix was stamped as sent, so the next request carries an empty set, not null.
        assertEquals(emptySet<GpsItem>(), sentGps())
    }
}
