/*
 * Runs one location check for a session and returns its CheckResult, choosing between a single
 * synchronous request and a legacy retry loop by the session's synchronousCheckerEnabled flag.
 * Both paths first let the caller sync device data, then send a request through XpointApi on
 * apiInteractionContext, update the session from the response and push a MetricRequest into
 * metricChannel. The legacy path repeats attempts until the server returns ALLOWED, the attempt
 * count runs out or a wall-clock deadline passes. In some cases it polls a server-side force job
 * through sendForceRequest instead of asking for status directly. Time and delays come from
 * injected functions, so the loops can be driven without real waiting.
 */
package tech.solnovia.sdk

import co.touchlab.kermit.KLogging
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import tech.solnovia.getCurrentTimestamp
import tech.solnovia.uuid
import tech.solnovia.dto.CheckContext
import tech.solnovia.dto.CheckPhase
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.dto.CheckStatus
import tech.solnovia.dto.ClientInfo
import tech.solnovia.dto.CommonRequest
import tech.solnovia.dto.ForceCheckStatus
import tech.solnovia.dto.ForceCheckStatusRequest
import tech.solnovia.dto.ForceCheckStatusResponse
import tech.solnovia.dto.LocationCheckRequest
import tech.solnovia.dto.MetricRequest
import tech.solnovia.dto.MetricType
import tech.solnovia.dto.Mode
import tech.solnovia.appVersionFull

/**
 * Clock and delay are taken as constructor functions (currentTimeMillis, delayWrapper), and every
 * deadline below is computed from them; suitableJADuration may return null, in which case no
 * jurisdiction-area metric is recorded.
 */
class Checker(
    internal val xpointApi: XpointApi,
    private val environment: Environment,
    private val metricChannel: Channel<MetricRequest>,
    private val currentTimeMillis: () -> Long,
    private val delayWrapper: suspend (Duration) -> Unit = { delay(it) },
    private val apiInteractionContext: CoroutineContext,
    private val suitableJADuration: (originalKey: String, clientBrand: String) -> Duration?
) {
    // Limits for the legacy loop and the force polling; the wait limits are kept in milliseconds
    // so they compare directly with currentTimeMillis().
    companion object : KLogging() {
        private const val MAX_CHECK_TOTAL_COUNT = 5
        /**
         * 5 minutes, i.e. 300,000 ms; the starting deadline for all legacy attempts.
         */
        private val MAX_CHECK_WAIT_TIME_LIMIT = 5.minutes.inWholeMilliseconds
        /**
         * 200,000 ms; together with the 1 s sleep this gives 200 polls in sendForceRequest.
         */
        private val FORCE_MAX_WAIT_INTERVAL = 200.seconds.inWholeMilliseconds
        private val FORCE_SLEEP_INTERVAL = 1.seconds
        private val WAIT_BEFORE_FORCE_CHECK_INTERVAL = 1.seconds
        private val WAIT_BEFORE_INTERVAL_CHECK = 2.seconds
    }

    // Builds the identity part of a ClientInfo from the session and environment; syncCheck adds
    // request type, phase and area with copy(), while legacyCheck builds its own instance with
    // extra fields.
    private fun clientInfo(session: Session, checkRequestID: String): ClientInfo =
            ClientInfo(
                    sessionId = session.id,
                    requestId = checkRequestID,
                    userId = session.userId,
                    deviceSN = environment.serialNumber(),
                    system = session.toSystemInfo(),
                    deviceInfo = environment.deviceInfo,
                    clientBrand = session.clientBrand,
                    customData = session.customData.orEmpty()
            )

    private fun updateLastSentTime(
            session: Session,
            vararg types: CollectedDataType
    ) {
        // Each type is stamped with its own getCurrentTimestamp() call, so the stored times can
        // differ slightly.
        types.forEach { session.lastSent(it, getCurrentTimestamp()) }
    }

    suspend fun check(
            session: Session,
            requestType: CheckRequestType,
            ignoreDelay: Boolean,
            isFirstCheck: Boolean,
            verifyDataSync: suspend (Session, Boolean) -> Unit
    ): CheckResult? {
        // The session flag alone picks the path; only the legacy path can return null.
        return if (session.synchronousCheckerEnabled)
            syncCheck(session, requestType, ignoreDelay, isFirstCheck, verifyDataSync)
        else legacyCheck(session, requestType, ignoreDelay, isFirstCheck, verifyDataSync)
    }

    // Sends one request with no retries; a failed Result is turned into a local deny instead of
    // being rethrown.
    internal suspend fun syncCheck(
            session: Session,
            requestType: CheckRequestType,
            ignoreDelay: Boolean,
            isFirstCheck: Boolean,
            syncDeviceData: suspend (Session, Boolean) -> Unit
    ): CheckResult {
        logger.v { "Running ${requestType} check" }
        val metricBuilder = MetricBuilder(currentTimeMillis)
        val checkRequestId = uuid()
        val area = session.jurisdictionArea()
        // A blank area ID is treated like a missing one and sent as null.
        val jurisdictionAreaId: String? = area?.id?.takeIf { it.isNotBlank() }
        // Any web client version, even an empty one, switches the mode to VERIFY.
        val appMode = when (session.webClientVersion) {
            null -> Mode.SDK
            else -> Mode.VERIFY
        }

        val common = CheckContext(
                triggerType = requestType,
                mode = appMode,
                licensePrefix = requestType.getLicense(),
                osVersion = appVersionFull,
                hostname = environment.platform,
                appToken = jurisdictionAreaId,
                clientKey = session.clientKey,
                clientBrand = session.clientBrand,
                userId = session.userId,
                sessionId = session.id,
                requestId = checkRequestId,
                sn = environment.serialNumber(),
                webClientVersion = session.webClientVersion,
                customData = session.customData
        )

        logger.v { "Collecting data" }
        // Data must be synced before the collected items are read below, otherwise the request
        // carries stale values.
        syncDeviceData(session, isFirstCheck)

        val deviceItems = environment.collectedData.getDeviceItems(session)
        val wirelessItems = environment.collectedData.getWireless(session)
        val cellItems = environment.collectedData.getCells(session)
        val gpsItems = environment.collectedData.getGPS(session)
        logger.v { "Making request" }
        // The network call runs on apiInteractionContext; the result is a Result whose success
        // value is a pair of CheckResult and request duration.
        val checkResult = withContext(apiInteractionContext) {
            xpointApi.syncCheckRequest(
                    session,
                    LocationCheckRequest(
                            common = common,
                            gpsData = gpsItems.items,
                            wirelessData = wirelessItems.items,
                            cellData = cellItems.items,
                            deviceData = deviceItems.items.last(),
                            errors = listOfNotNull(
                                    gpsItems.errors,
                                    wirelessItems.errors,
                                    cellItems.errors
                            )
                    )
            )
        }

        if (checkResult.isFailure) {
            logger.v { "Request failed - generating local deny" }
            // Returns the denial produced by the session; no metrics are sent for a failed
            // request.
            return session.denyByGenericReason(
                    true,
                    null,
                    "Check request failed"
            )
        }
        logger.v { "Updating session" }
        // Order matters: the work frequency and result are stored on the session first, then
        // metrics are read from it.
        checkResult.getOrThrow().let {
            session.actualizeWorkFrequency(it.first.nextCheckInterval)
            session.updateCheckResult(it.first)
            updateLastSentTime(
                    session,
                    CollectedDataType.GPS,
                    CollectedDataType.WIFI,
                    CollectedDataType.CELL,
                    CollectedDataType.DEVICE
            )
            // it.second is the measured request time, recorded as SYNC_CHECK_TIME in milliseconds.
            session.metricCollector.addMeasurement(MetricType.SYNC_CHECK_TIME, it.second.inWholeMilliseconds)
            val jurisdictionDuration = suitableJADuration(session.originalKey, session.clientBrand)

            if (jurisdictionDuration != null) {
                session.metricCollector.addMeasurement(
                        MetricType.JURISDICTION_AREA_CHECK_TIME,
                        jurisdictionDuration.inWholeMilliseconds
                )
            }

            logger.v { "Preparing metrics" }
            val checkInfo =
                    clientInfo(session, checkRequestId).copy(
                            requestType = requestType,
                            phase = CheckPhase.INITIAL,
                            area = session.jurisdictionArea()
                    )
            // Measurements gathered on the session are merged into this check's builder before it
            // is finished and built.
            metricBuilder.merge(session.metricCollector.retrieve())
            // The session start time is passed only for request types flagged as first checks, so
            // only those include it in the metrics.
            metricBuilder.finish(if (requestType.isFirstCheck) session.startTimestamp else null)
            val metricRequest = metricBuilder.build(checkRequestId, checkInfo, emptyList())
            metricChannel.send(metricRequest)
            return it.first
        }
    }

    // Retries up to MAX_CHECK_TOTAL_COUNT times (once for a first check) within a 5-minute
    // deadline that can shrink; returns null if the session stops or a force poll is abandoned.
    internal suspend fun legacyCheck(
            session: Session,
            requestType: CheckRequestType,
            ignoreDelay: Boolean,
            isFirstCheck: Boolean,
            verifyDataSync: suspend (Session, Boolean) -> Unit
    ): CheckResult? {
        val timeSource = TimeSource.Monotonic.markNow()
        logger.d {
            "Checking (${requestType.name})..."
        }
        session.updateProgress("Start checking...")
        // Deadline in epoch ms; for example now = 1,000,000 gives 1,300,000. It may be pulled
        // earlier after a non-allowed response.
        var requestWaitTimeout = currentTimeMillis() + MAX_CHECK_WAIT_TIME_LIMIT
        val maxAttempts = if (isFirstCheck) 1 else MAX_CHECK_TOTAL_COUNT
        var attemptIndex = 0
        // Set on the first attempt and kept, so every recheck points back to the first request ID.
        var checkRequestId: String? = null
        var lastCheckStatus: CheckStatus? = null
        // Non-null only when the latest attempt threw; it steers the next attempt's request kind
        // in the when below.
        var lastException: Exception? = null

        do {
            // If the session is stopped - do not send a request
            if (!session.isActive()) {
                logger.w { "Stopping the check since session is inactive 1" }
                return null
            }

            val metricBuilder = MetricBuilder(currentTimeMillis)
            logger.v { "Try ${attemptIndex + 1} from $maxAttempts" }
            try {
                session.updateProgress("Attempting to connect; collecting device information")
                verifyDataSync(session, requestType.isForceCheck)
                // If the session is stopped - do not send a request
                if (!session.isActive()) {
                    logger.w { "Stopping the check since session is inactive 2" }
                    return null
                }
                if (!ignoreDelay) {
                    // Interval checks wait 2 s and other types wait 1 s before sending, unless
                    // ignoreDelay is set.
                    delayWrapper(if (requestType == CheckRequestType.INTERVAL) WAIT_BEFORE_INTERVAL_CHECK else WAIT_BEFORE_FORCE_CHECK_INTERVAL)
                }

                val currentCheckRequestID = uuid()
                checkRequestId =
                        checkRequestId ?: currentCheckRequestID
                // On the first attempt checkRequestId was just set to the new ID, giving INITIAL;
                // on later attempts it still holds the first ID, giving RECHECK.
                val currentCheckPhase =
                        if (checkRequestId == currentCheckRequestID) CheckPhase.INITIAL else CheckPhase.RECHECK
                val clientInfo = ClientInfo(
                        sessionId = session.id,
                        requestId = currentCheckRequestID,
                        userId = session.userId,
                        deviceSN = session.serialNumber,
                        system = session.toSystemInfo(),
                        deviceInfo = environment.deviceInfo,
                        clientBrand = session.clientBrand,
                        customData = session.customData.orEmpty(),
                        requestType = requestType,
                        phase = currentCheckPhase,
                        initialRequestId = checkRequestId,
                        area = session.jurisdictionArea()
                )
                // Force types always poll a force job. Other types use a plain status request on
                // the first attempt and after an exception. After a non-allowed status they switch
                // to the force job. For example, attempt 0 gets DENIED, which clears
                // lastException, so attempt 1 uses sendForceRequest.
                val result = when {
                    requestType.isForceCheck -> withContext(apiInteractionContext) {
                        sendForceRequest(
                                session,
                                clientInfo,
                                "Attempting to connect",
                                metricBuilder
                        )
                    }
                    attemptIndex <= 0 || lastException != null -> {
                        session.updateProgress("Attempting to connect; communicating with")
                        withContext(apiInteractionContext) {
                            xpointApi.checkStatus(
                                    session,
                                    CommonRequest(clientInfo)
                            )
                        }
                    }

                    else -> withContext(apiInteractionContext) {
                        sendForceRequest(
                                session,
                                clientInfo,
                                "Attempting to connect",
                                metricBuilder
                        )
                    }

                }

                // The session start time goes into the metrics only for WAGERING_START checks.
                metricBuilder.finish(
                        session.startTimestamp.takeIf {
                            requestType == CheckRequestType.WAGERING_START
                        }
                )
                val jurisdictionDuration = suitableJADuration(session.originalKey, session.clientBrand)

                if (jurisdictionDuration != null) {
                    session.metricCollector.addMeasurement(
                            MetricType.JURISDICTION_AREA_CHECK_TIME,
                            jurisdictionDuration.inWholeMilliseconds
                    )
                }

                // Metrics are built and sent even when the result below is null.
                val metricRequest = metricBuilder.build(
                        currentCheckRequestID,
                        clientInfo,
                        session.metricCollector.retrieve()
                )
                metricChannel.send(metricRequest)
                // A null result means sendForceRequest saw the session become inactive, so the
                // whole check ends without a result.
                val checkResult = result ?: return null
                session.actualizeWorkFrequency(checkResult.nextCheckInterval);
                // A non-allowed status is not returned at once; it is kept and the loop tries
                // again, while ALLOWED returns straight away.
                if (checkResult.status != CheckResponseStatus.ALLOWED) {
                    (currentTimeMillis() + checkResult.nextCheckInterval.seconds.inWholeMilliseconds)
                            .let {
                                if (it < requestWaitTimeout) {
                                    // The deadline moves to the server's next check time minus two
                                    // work periods, so later retries finish before the next
                                    // scheduled check. Example: now 1,000,000, interval 60 s gives
                                    // 1,060,000 < 1,300,000; with a 10 s work period the new
                                    // deadline is 1,040,000.
                                    requestWaitTimeout = it - session.workPeriod().inWholeMilliseconds * 2
                                }
                            }
                    // Clearing the exception makes the next attempt take the force branch rather
                    // than a plain status request.
                    lastException = null
                    lastCheckStatus = checkResult
                } else {
                    val resultCheckResult = checkResult.toResult()
                    session.updateCheckResult(resultCheckResult)
                    return resultCheckResult
                }
            } catch (e: Exception) {
                // Any exception but a cancellation, including those from sendForceRequest, counts
                // as a failed attempt and the loop continues.
                if (e is CancellationException) throw e
                // Every other exception counts as a failed attempt; the loop goes on to the
                // deadline and attempt-count checks.
                logger.w(e) { "Exception on check location: ${e.message}, will to retry" }
                lastException = e
            }

            // The deadline is checked after each attempt, so one attempt can run past it but no
            // new one starts.
            if (currentTimeMillis() >= requestWaitTimeout) {
                break
            }

            attemptIndex++;
        } while (attemptIndex < maxAttempts)

        // After the loop, the last non-allowed status, if any, becomes the result; an ALLOWED
        // result has already returned from inside the loop.
        session.updateProgress("Check done")
        val checkStatus = lastCheckStatus
        return if (checkStatus == null) {
            val isRequestTimeout = currentTimeMillis() >= requestWaitTimeout
            // The Error is only for the log line when no attempt threw, e.g. when the deadline
            // passed before any response.
            val exception = lastException ?: Error("Unknown error")
            logger.w(exception) {
                "No result after ${if (isRequestTimeout) "timeout" else "$maxAttempts attempt(s)"}"
            }
            // The message says whether the deadline or the attempt count ended the loop; this
            // branch yields null whether or not denyByGenericReason returns a value.
            session
                    .denyByGenericReason(
                            true,
                            null,
                            "No result after ${if (isRequestTimeout) "timeout" else "$maxAttempts attempt(s)"}"
                    )
                    ?.let {
                        null
                    }
        } else {
            logger.d { "Next check ${checkStatus.nextCheckType} in ${checkStatus.nextCheckInterval} sec, check result: ${Json.encodeToString(
                CheckStatus.serializer(), checkStatus)}" }
            // The last non-allowed status is stored on the session and returned, so callers get a
            // result even though the check was not allowed.
            val result = checkStatus.toResult()
            session.updateCheckResult(result)
            result
        }.also {
            // Elapsed time is measured with a monotonic mark, so clock changes do not affect the
            // log.
            val mark = timeSource.elapsedNow()
            logger.d {
                "Done check (${requestType.name}) in ${mark.inWholeSeconds} seconds"
            }
        }
    }

    // Starts a server-side force job, then polls its result once per second until it completes,
    // fails, the session stops (null) or a limit is hit (RuntimeException).
    internal suspend fun sendForceRequest(
            session: Session,
            clientInfo: ClientInfo,
            checkProgressBase: String,
            metricBuilder: MetricBuilder
    ): CheckStatus? {
        val forceRequestStart = currentTimeMillis()
        // Absolute deadline 200,000 ms after the start, in epoch ms.
        var maxWaitInterval = forceRequestStart + FORCE_MAX_WAIT_INTERVAL
        session.updateProgress("$checkProgressBase; sending verification information")

        // The start and finish marks around each call let the builder time the init and each poll
        // separately.
        metricBuilder.initForceStart()
        val initForceResponse = xpointApi.initForce(session, CommonRequest(clientInfo))
        metricBuilder.initForceFinish()
        // Without a job ID there is nothing to poll; the exception reaches legacyCheck's catch as
        // a failed attempt.
        if (initForceResponse.jobId == null) {
            throw RuntimeException(initForceResponse.debugInfo.message)

        }
        var lastException: Exception? = null
        // 200,000 / 1,000 = 200 polls at most.
        val forceRetryCount = (FORCE_MAX_WAIT_INTERVAL / FORCE_SLEEP_INTERVAL.inWholeMilliseconds).toInt()
        var forceCheck: ForceCheckStatusResponse
        for (i in 0 until forceRetryCount) {
            try {
                if (!session.isActive()) return null
                session.updateProgress("$checkProgressBase; waiting for verification result")
                // The first poll is sent at once; later polls wait 1 s first.
                if (i != 0) delayWrapper(FORCE_SLEEP_INTERVAL)
                // The session is checked before and after the sleep and after each poll, so a
                // stopped session ends polling with null without another request.
                if (!session.isActive()) return null

                session.updateProgress("$checkProgressBase; sending recheck request")
                val forceCheckRequest =
                        ForceCheckStatusRequest(initForceResponse.jobId, clientInfo)
                metricBuilder.forceResultStart()
                forceCheck = xpointApi.forceResult(session, forceCheckRequest)
                metricBuilder.forceResultFinish()
                if (!session.isActive()) return null

                when (forceCheck.jobStatus) {
                    ForceCheckStatus.FAILED -> {
                        // A failed job is turned into a local DENIED CheckStatus carrying this
                        // request's ID and the job's debug info, not into an exception.
                        return CheckStatus(
                                listOf(CheckResponseError(4000, "The service is temporarily overloaded. Please try again later")),
                                clientInfo.requestId,
                                CheckResponseStatus.DENIED,
                                0,
                                CheckRequestType.FORCE,
                                forceCheck.debugInfo
                        )
                    }
                    ForceCheckStatus.COMPLETED -> {
                        forceCheck.let {
                            val duration = currentTimeMillis() - forceRequestStart
                            // A completed job without data throws; the catch below treats it like
                            // any poll error and polling continues.
                            if (it.data == null) {
                                logger.w { "Done with NO DATA" }
                                throw RuntimeException("status is COMPLETED by data is null in ${duration}")
                            } else {
                                logger.d {
                                    "Done with ${it.data.status} in ${duration.milliseconds.inWholeSeconds}"
                                }
                                // When the response carries a JWT, it and the identity and
                                // location fields from the force response replace those in the
                                // returned data.
                                return when (it.jwt) {
                                    null -> it.data
                                    else -> it.data.copy(
                                            jwt = it.jwt,
                                            userId = it.userId,
                                            clientId = it.clientId,
                                            country = it.country,
                                            state = it.state,
                                            latitude = it.latitude,
                                            longitude = it.longitude
                                    )
                                }
                            }
                        }
                    }
                    else -> {
                    }
                }

            } catch (e: Exception) {
                // Cancellation is rethrown so coroutine cancellation stops polling; other errors
                // are kept as the cause of the final exception.
                if (e is CancellationException) throw e
                logger.w {
                    "Exception on receive force result: $e, will to retry"
                }
                lastException = e
            }
            // The wall-clock limit can end polling before all 200 polls, since each poll adds
            // request time to the 1 s sleep.
            if (currentTimeMillis() >= maxWaitInterval) {
                logger.w { "  failed by timestamp" }
                throw RuntimeException("Can't get info after $FORCE_MAX_WAIT_INTERVAL", lastException)
            }
        }
        // Reached when all polls returned a status other than COMPLETED or FAILED, or threw,
        // before the deadline.
        logger.w { "  failed by retry count" }
        throw RuntimeException("Can't get info after $forceRetryCount attempts", lastException)
    }
}
