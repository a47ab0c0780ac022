/*
 * Wires the SDK together. One HTTP client is shared by the server API and the client-config
 * service, alongside a session manager, a scheduler that sets when a session's next check falls
 * due, and an executor that runs those checks in a coroutine loop. Login and the update calls
 * store the client key, user, custom data and brand in volatile fields, which defaultSession and
 * wageringEnd read later. checkIfInitiated must run before checks, so that the metric channel the
 * Checker writes to is drained. host resolves a client's API host synchronously.
 */
package tech.solnovia.sdk

import android.os.Build
import co.touchlab.kermit.KLogging
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpTimeout
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.dto.MetricRequest
import tech.solnovia.appVersionFull

/**
 * The SDK's core: the sessions, the Xpoint server's calls, and the checks that run for each
 * started session.
 */
open class CommonSdk(val services: XpointSdkServices) : XpointSdkApi {

    companion object : KLogging() {
        /** Deny codes that say the device is outside the session's jurisdiction area. */
        internal val AREA_RELATED_ERROR_CODES: Set<Int?> = setOf(2002)
        private const val REQUEST_TIMEOUT_MS = 30_000L
        private const val HOST_REQUEST_TIMEOUT_MS = 5_000L
    }

    /**
     * expectSuccess makes non-2xx responses throw, so callers of the API see failures as
     * exceptions. Every request is capped at 30 s.
     */
    private val httpClient = HttpClient(CIO) {
        expectSuccess = true
        install(HttpTimeout) { requestTimeoutMillis = REQUEST_TIMEOUT_MS }
    }
    /**
     * This is a getter, so it reflects the services' environment each time it is read.
     */
    internal val environment: Environment get() = services.environment
    internal val xpointApi = XpointApi(httpClient)
    internal val clientConfigService = ClientConfigService(httpClient)
    /**
     * SupervisorJob keeps one failing child, such as the metric drain, from cancelling the others.
     */
    internal val apiInteractionScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Unlimited capacity means a check sending a metric never suspends. Nothing is drained until
     * checkIfInitiated runs.
     */
    private val metricChannel = Channel<MetricRequest>(Channel.UNLIMITED)
    /**
     * The serial number is passed as a lambda and read when it is needed. doOnNoActiveSessions is
     * called back when the manager reports that no session is active.
     */
    internal val sessionManager = SessionManager(
        platform = environment.platform,
        appVersionFull = appVersionFull,
        osVersion = Build.VERSION.RELEASE,
        serialNumberProvider = { environment.serialNumber() },
        currentTimeMillis = services.currentTimeMillis,
        clientConfigService = clientConfigService,
        noActiveSessionsListener = { doOnNoActiveSessions() },
    )
    internal val actionScheduler = ActionScheduler(services.currentTimeMillis)
    /**
     * The Checker shares the metric channel and the clock, and its area-duration lookup returns
     * null here. The final lambda ignores its Session argument and syncs the environment's device
     * data.
     */
    internal val actionExecutor = ActionExecutor(
        Checker(
            xpointApi = xpointApi,
            environment = environment,
            metricChannel = metricChannel,
            currentTimeMillis = services.currentTimeMillis,
            apiInteractionContext = Dispatchers.IO,
            suitableJADuration = { _, _ -> null },
        ),
        services.currentTimeMillis,
    ) { _, refreshAdId -> environment.syncDeviceData(refreshAdId) }
    /**
     * Only logs each state change.
     */
    internal val listener: (SdkState) -> Unit = { logger.d { "SDK state $it" } }

    /**
     * The volatile fields are written by the update calls and read by defaultSession and
     * wageringEnd, possibly on other threads.
     */
    @Volatile
    private var clientKey: String? = null

    @Volatile
    private var userId: String? = null

    @Volatile
    private var customData: String? = null

    @Volatile
    private var clientBrand: String? = null

    /**
     * Makes the metric drain start at most once.
     */
    private val initiated = AtomicBoolean(false)

    fun updateClientKey(clientKey: String) {
        this.clientKey = clientKey
    }

    fun updateUserId(userId: String) {
        this.userId = userId
    }

    fun updateCustomData(customData: String?) {
        this.customData = customData
    }

    fun updateClientBrand(clientBrand: String) {
        this.clientBrand = clientBrand
    }

    /** A session for the client and user, with the stored brand and, if set, custom data. */
    override fun defaultSession(clientKey: String, userId: String): XpointSdkApi.Session {
        // The raw key is split by prefix: "staging:abc" gives abc and STAGING, while a key with no
        // known prefix goes to PROD.
        val (key, environmentType) = EnvironmentType.splitRawKey(clientKey)
        // A null stored brand becomes an empty string, and the key carries no session id.
        val session = SessionObject(SessionKey(key, userId, clientBrand.orEmpty(), null, environmentType), this)
        customData?.let { session.customData(it) }
        return session
    }

    /**
     * A null client leaves the stored key as it was, but a null customData clears the stored
     * value.
     */
    open fun login(userId: String, client: String?, customData: String?) {
        updateUserId(userId)
        client?.let { updateClientKey(it) }
        updateCustomData(customData)
    }

    /** Starts, once, what every session needs: the metrics that checks report are drained and logged. */
    open fun checkIfInitiated() {
        // compareAndSet lets only the first caller launch the loop. The loop runs until the
        // channel is closed or the scope is cancelled.
        if (initiated.compareAndSet(false, true)) {
            apiInteractionScope.launch {
                for (metric in metricChannel) {
                    logger.d { "Metrics ${metric.requestId}: ${metric.measurements}" }
                }
            }
        }
    }

    fun start(onDone: () -> Unit, onError: (Exception) -> Unit) {
        try {
            checkIfInitiated()
            // An exception thrown by onDone itself also reaches onError.
            onDone()
        } catch (e: Exception) {
            onError(e)
        }
    }

    open fun doOnNoActiveSessions() {
        logger.d { "No active sessions" }
    }

    /** Stops the checks of the logged-in user's session. */
    open fun wageringEnd(onDone: () -> Unit, onException: (Exception) -> Unit) {
        try {
            // checkNotNull throws IllegalStateException when no key or user has been stored, and
            // that exception goes to onException. A new default session object is built for the
            // stored pair before its checker is stopped.
            defaultSession(checkNotNull(clientKey) { "No client key" }, checkNotNull(userId) { "No user" }).periodicChecker().stop()
            onDone()
        } catch (e: Exception) {
            onException(e)
        }
    }

    /** The API host that serves the client's checks; a lookup that takes over 5 s times out. */
    open fun host(clientKey: String): String = runBlocking {
        // runBlocking holds the calling thread for the whole lookup.
        val (key, environmentType) = EnvironmentType.splitRawKey(clientKey)
        // Past 5 s, withTimeout throws TimeoutCancellationException to the caller. No area id is
        // passed, so the config's default API URL comes back.
        withTimeout(HOST_REQUEST_TIMEOUT_MS) {
            clientConfigService.getClientConfig(key, environmentType.routingServiceURL, environmentType).selectApiForJA(null, 30.seconds)
        }
    }
}

/**
 * Decides when a started session's checks fall due.
 */
internal class ActionScheduler(private val currentTimeMillis: () -> Long) {

    /**
     * Due at once, as the session's first check.
     */
    fun wageringStart(session: Session): Boolean = schedule(session, CheckRequestType.WAGERING_START, 0)

    /**
     * For example, 15 seconds schedules an INTERVAL check 15 000 ms from now.
     */
    fun continueWagering(session: Session, delaySeconds: Int): Boolean =
        schedule(session, CheckRequestType.INTERVAL, delaySeconds * 1000L)

    /**
     * For an inactive session, returns false and leaves the schedule untouched.
     */
    private fun schedule(session: Session, type: CheckRequestType, delayMillis: Long): Boolean {
        if (!session.isActive()) {
            return false
        }
        session.scheduleCheck(type, currentTimeMillis() + delayMillis)
        return true
    }
}

/**
 * Runs a started session's checks as they fall due, each at the interval and of the type the
 * last result asks for, until the session stops.
 */
internal class ActionExecutor(
    private val checker: Checker,
    private val currentTimeMillis: () -> Long,
    private val syncDeviceData: suspend (Session, Boolean) -> Unit,
) {
    private val scheduler = Scheduler("checks")

    /**
     * Each turn of the loop either sleeps or runs one check, until the session stops.
     */
    fun launch(session: Session) = scheduler.launch {
        while (session.isActive()) {
            // A session with no scheduled time ends the loop. The sleep is capped at one work
            // period so a stop or a reschedule is noticed: with 40 000 ms left and a 10 s period,
            // the loop wakes after 10 000 ms and measures again.
            val wait = (session.nextIntervalCheckTime() ?: break) - currentTimeMillis()
            if (wait > 0) {
                delay(minOf(wait, session.workPeriod().inWholeMilliseconds))
                continue
            }
            val type = session.nextCheckType
            val result = try {
                // A WAGERING_START check passes true for both flags; every other type passes
                // false.
                checker.check(session, type, type.isFirstCheck, type.isFirstCheck, syncDeviceData)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CommonSdk.logger.w(e) { "Check failed" }
                null
            }
            // A positive interval in seconds wins. A missing result, or an interval of 0 or less,
            // falls back to the work period: nextCheckInterval 0 with a 10 s period gives 10 s.
            val interval = result?.nextCheckInterval?.takeIf { it > 0 }?.seconds ?: session.workPeriod()
            // After a failed check, the next one is always INTERVAL, whatever type failed.
            session.scheduleCheck(result?.nextCheckType ?: CheckRequestType.INTERVAL, currentTimeMillis() + interval.inWholeMilliseconds)
        }
    }
}
