/*
 * Defines what identifies a session, how a raw client key maps to an environment and routing
 * service, and the mutable state that the check loop and the listeners work on. Session holds the
 * schedule (next check type and time), the loop's work period, the last result and the listeners
 * that hear of state and result changes. Its fields are volatile or atomic because the check loop,
 * API calls and app callbacks touch them from different threads. A stop is one-way: once stopped,
 * isActive is false and results are no longer passed to the result listener. copyFields carries
 * state over when one session replaces another.
 */
package tech.solnovia.sdk

import android.location.Location
import android.os.Build
import co.touchlab.kermit.KLogging
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import tech.solnovia.AtomicReference
import tech.solnovia.CasMap
import tech.solnovia.uuid
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.dto.JurisdictionArea
import tech.solnovia.dto.SystemInfo

/**
 * What one session is for: a client, a user and a brand, in an environment and, once resolved, an area.
 */
data class SessionKey(
    val clientKey: String,
    val userId: String,
    val clientBrand: String,
    val sessionId: String?,
    val environmentType: EnvironmentType,
    val jurisdictionArea: XpointSdkApi.JurisdictionArea? = null,
)

/**
 * Where a client key lives. A raw key names its environment by a prefix; PROD has none.
 */
enum class EnvironmentType(private val keyPrefix: String, private val defaultRoutingServiceURL: String) {
    PROD("", "https://routing.solnovia.tech"),
    STAGING("staging:", "https://routing.staging.solnovia.tech");

    /** The system property [ROUTING_SERVICE_URL_PROPERTY] points every environment at another routing service. */
    val routingServiceURL: String
        get() = System.getProperty(ROUTING_SERVICE_URL_PROPERTY) ?: defaultRoutingServiceURL

    /**
     * PROD's empty prefix leaves the key as it is.
     */
    fun composeRawKey(clientKey: String): String = keyPrefix + clientKey

    companion object {
        const val ROUTING_SERVICE_URL_PROPERTY = "xpoint.routingServiceURL"

        fun splitRawKey(rawKey: String): Pair<String, EnvironmentType> {
            // An empty prefix would match every key, so only non-empty prefixes are tried and PROD
            // is the fallback.
            val type = entries.firstOrNull { it.keyPrefix.isNotEmpty() && rawKey.startsWith(it.keyPrefix) } ?: PROD
            return rawKey.removePrefix(type.keyPrefix) to type
        }
    }
}

/**
 * A session's state: its settings, its schedule of checks, its last result and who hears of it.
 */
class Session(
    val key: SessionKey,
    private val platform: String,
    private val osVersion: String,
    private val appVersion: String,
    val serialNumber: String,
    private val currentTimeMillis: () -> Long,
    clientConfigService: ClientConfigService?,
    val continuesWithDelay: Duration?,
    private val whenSessionStopped: () -> Unit,
    private val clientSideDenyListener: ((Session, CheckResult, String?) -> Unit)?,
) {
    /**
     * Throws when the key was built without a session id.
     */
    val id: String get() = checkNotNull(key.sessionId)
    val userId: String get() = key.userId
    val clientKey: String get() = key.clientKey
    val clientBrand: String get() = key.clientBrand
    val environmentType: EnvironmentType get() = key.environmentType
    /**
     * Rebuilds the raw key: STAGING with key abc gives "staging:abc".
     */
    val originalKey: String get() = environmentType.composeRawKey(clientKey)
    val customDataRef = AtomicReference<String?>(null)
    val customData: String? get() = customDataRef.value
    val webVersionRef = AtomicReference<String?>(null)
    val webClientVersion: String? get() = webVersionRef.value
    /**
     * Owned by the session, so measurements last across checks until they are retrieved.
     */
    val metricCollector = MetricCollector(currentTimeMillis)

    /**
     * Set only through updateSessionStartTimestamp or copyFields. isActive measures the auto-stop
     * timeout from it.
     */
    @Volatile
    var startTimestamp: Long? = null
        private set

    @Volatile
    var clientConfig: ClientConfig? = null

    @Volatile
    var apiHost: String = ""

    @Volatile
    var checkEventListener: () -> Unit = {}

    /** After this many ms (0: never) a new start replaces the session. */
    @Volatile
    var timeout: Long = 0

    /** The client config turns this on: a check then sends its data with the request. */
    val synchronousCheckerEnabled: Boolean
        get() = clientConfig?.getBooleanFeature(SYNCHRONOUS_CHECKER_FEATURE) == true

    @Volatile
    var userAgent: String = ""
        private set

    /**
     * A new session's first check is a wagering start.
     */
    @Volatile
    var nextCheckType: CheckRequestType = CheckRequestType.WAGERING_START
        private set

    /**
     * Null until a check is scheduled. Both hasStarted and the executor's loop depend on it.
     */
    @Volatile
    private var nextCheckTime: Long? = null

    /**
     * Starts at the 10 s maximum until a check interval narrows it.
     */
    @Volatile
    private var workPeriod: Duration = MAX_WORK_PERIOD

    /**
     * Seeded from the key's area, converted to the wire type.
     */
    @Volatile
    private var area: JurisdictionArea? = key.jurisdictionArea?.let { JurisdictionArea(it.id, it.name) }

    @Volatile
    private var result: CheckResult? = null

    @Volatile
    private var resultListener: (CheckResult) -> Unit = {}

    @Volatile
    private var stateListener: (SdkState) -> Unit = {}

    /**
     * Atomic, so the stop callback runs only for the first caller of stop.
     */
    private val stopped = AtomicBoolean(false)
    /**
     * Holds, for each data type, the time its data was last sent.
     */
    private val lastSentTimes = CasMap<CollectedDataType, Long>()

    /** True once its checks are scheduled. */
    fun hasStarted(): Boolean = nextCheckTime != null

    fun isActive(preventAutoStop: Boolean = true): Boolean {
        val started = startTimestamp
        // Only a call with preventAutoStop false enforces the timeout. For example, started at 1
        // 000 with timeout 60 000, a call at 61 000 stops the session and returns false. A default
        // call only reports the flag.
        if (!preventAutoStop && timeout > 0 && started != null && currentTimeMillis() - started >= timeout) {
            stop()
        }
        return !stopped.get()
    }

    fun nextIntervalCheckTime(): Long? = nextCheckTime

    internal fun scheduleCheck(type: CheckRequestType, time: Long) {
        nextCheckType = type
        nextCheckTime = time
        // The listener runs after both fields are set, on the caller's thread.
        checkEventListener()
    }

    /** Takes over what the session it replaces had, but not its schedule. */
    fun copyFields(other: Session) {
        // The work period and the stopped flag also stay this session's own.
        customDataRef.value = other.customData
        webVersionRef.value = other.webClientVersion
        userAgent = other.userAgent
        timeout = other.timeout
        area = other.area
        startTimestamp = other.startTimestamp
        result = other.result
        resultListener = other.resultListener
        stateListener = other.stateListener
        checkEventListener = other.checkEventListener
        // Copied from a snapshot, one entry at a time.
        other.lastSentTimes.snapshot().forEach { (type, time) -> lastSentTimes[type] = time }
    }

    fun stop() {
        // whenSessionStopped runs once, however many times stop is called.
        if (stopped.compareAndSet(false, true)) {
            logger.d { "Session $id stopped" }
            whenSessionStopped()
        }
    }

    /** When data of that type was last sent; 0 before. */
    fun lastSent(type: CollectedDataType): Long = lastSentTimes.snapshot()[type] ?: 0L

    fun lastSent(type: CollectedDataType, timestamp: Long) {
        lastSentTimes[type] = timestamp
    }

    fun toSystemInfo(): SystemInfo =
        SystemInfo(osType = platform, osVersion = osVersion, fingerprint = Build.FINGERPRINT, xpointSdkVersion = appVersion)

    fun jurisdictionArea(): JurisdictionArea? = area

    fun jurisdictionArea(area: JurisdictionArea?) {
        this.area = area
    }

    fun updateUserAgent(userAgent: String) {
        this.userAgent = userAgent
    }

    /** A fix the app got itself joins the collected GPS data. */
    fun additionalGps(latitude: Double, longitude: Double, accuracy: Double, timestamp: Long) {
        // Provider "app" marks fixes that the app supplied. The accuracy is narrowed to Float.
        val location = Location("app").also {
            it.latitude = latitude
            it.longitude = longitude
            it.accuracy = accuracy.toFloat()
            it.time = timestamp
        }
        // Goes through the global services instance, so the fix is tagged with the current
        // advertising id and lands in the shared GPS repository.
        XpointSdkServices.getInstance().environment.onLocations(listOf(location))
    }

    fun updateProgress(progress: String) {
        logger.v { "$id: $progress" }
    }

    /** The checks' loop wakes at least this often: the check interval, within 1..10 s. */
    fun actualizeWorkFrequency(nextCheckInterval: Int) {
        // For example, 30 gives 10 s, 0 gives 1 s and 5 gives 5 s.
        workPeriod = nextCheckInterval.seconds.coerceIn(MIN_WORK_PERIOD, MAX_WORK_PERIOD)
    }

    fun workPeriod(): Duration = workPeriod

    fun updateCheckResult(result: CheckResult) {
        this.result = result
        // The state listener is told first, then the result listener. Any status other than
        // ALLOWED or DENIED is reported as CHECKING.
        stateListener(
            when (result.status) {
                CheckResponseStatus.ALLOWED -> SdkState.ALLOWED
                CheckResponseStatus.DENIED -> SdkState.DENIED
                else -> SdkState.CHECKING
            }
        )
        notifyCheckResultChange(result)
    }

    fun updateResultListener(listener: (CheckResult) -> Unit) {
        resultListener = listener
    }

    fun updateListener(listener: (SdkState) -> Unit) {
        stateListener = listener
    }

    fun updateSessionStartTimestamp(timestamp: Long) {
        startTimestamp = timestamp
    }

    /** A stopped session's listener hears nothing more, not even from a check that was under way. */
    fun notifyCheckResultChange(result: CheckResult?) {
        if (!stopped.get()) {
            result?.let(resultListener)
        }
    }

    /**
     * [returnAsIs] gives the stored result, null before the first. Otherwise no result reads as
     * IDLE, and errors are left out unless [includeErrors].
     */
    fun lastResult(includeErrors: Boolean, returnAsIs: Boolean = false): CheckResult? {
        // For example, with no result yet and includeErrors false, this returns emptyCheckResult
        // with its errors set to null.
        val last = result
        if (returnAsIs) {
            return last
        }
        return (last ?: emptyCheckResult).let { if (includeErrors) it else it.copy(errors = null) }
    }

    /**
     * A deny made on the device, with [code] (the generic one by default) and [message]. Only with
     * [notify] do the listeners hear of it.
     */
    fun denyByGenericReason(notify: Boolean, code: Int? = null, message: String): CheckResult {
        // Gets a fresh id from uuid. The next interval is the current work period in whole
        // seconds, the next type is INTERVAL, and the location fields stay null.
        val deny = CheckResult(
            uuid(),
            CheckResponseStatus.DENIED,
            listOf(CheckResponseError(code ?: GENERIC_DENY_CODE, message)),
            workPeriod.inWholeSeconds.toInt(),
            CheckRequestType.INTERVAL,
            null,
            userId = userId,
            clientId = clientKey,
            country = null,
            state = null,
            latitude = null,
            longitude = null,
        )
        if (notify) {
            updateCheckResult(deny)
        } else {
            // Stored without telling anyone: lastResult sees it, but the listeners do not.
            result = deny
        }
        // The client-side deny listener hears every such deny, whether or not others were
        // notified.
        clientSideDenyListener?.invoke(this, deny, message)
        return deny
    }

    companion object : KLogging() {
        const val GENERIC_DENY_CODE = 1000
        const val SYNCHRONOUS_CHECKER_FEATURE = "synchronous-checker"
        private val MIN_WORK_PERIOD = 1.seconds
        /**
         * These bounds are the clamp that actualizeWorkFrequency applies.
         */
        private val MAX_WORK_PERIOD = 10.seconds
    }
}
