/*
 * Looks up the jurisdiction areas suited to this device by sending its identity and at most one
 * GPS fix to the service. The raw client key is split into key and environment. The client config
 * for that environment supplies the GPS collection timeout and picks the API endpoint. A GPS
 * refresh runs first; if it fails, the failure is logged and the request goes ahead with the GPS
 * data already stored.
 */
package tech.solnovia.sdk

import android.os.Build
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import tech.solnovia.uuid
import tech.solnovia.dto.CheckPhase
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.dto.ClientInfo
import tech.solnovia.dto.JurisdictionAreaRequest
import tech.solnovia.dto.SystemInfo
import tech.solnovia.appVersionFull

internal suspend fun CommonSdk.suitableJurisdictionArea(
    clientKey: String,
    clientBrand: String?,
): XpointSdkApi.JurisdictionAreas {
    val (key, envType) = EnvironmentType.splitRawKey(clientKey)
    // The config fetch is outside the try, so if it throws, the whole call fails instead of
    // logging and continuing.
    val clientConfig = clientConfigService.getClientConfig(key, envType.routingServiceURL)
    try {
        // An exception from this check or from the GPS refresh is caught below, so the lookup
        // still proceeds.
        checkIfInitiated()
        val startTime = 10.seconds
        val metricCollector = MetricCollector(services.currentTimeMillis)
        environment.actualizeGps(startTime, metricCollector, clientConfig.dataCollectionTimeout)
    } catch (e: Exception) {
        CommonSdk.logger.w("Actualization failed", e)
    }
    // Most recent GPS fix, if any was collected
    val gps = environment.collectedData.gpsItemsRepo.getItems(0L)?.maxByOrNull { it.timestamp }
    val apiUrl = clientConfig.selectApiForJASelection(15.minutes)
    val transactionId = uuid()
    // The transaction id doubles as the initial request id, and every call gets a fresh session id.
    val clientInfo = ClientInfo(
        sessionId = uuid(),
        requestId = transactionId,
        userId = "no_user",
        deviceSN = environment.serialNumber(),
        system = SystemInfo(
            osType = environment.platform,
            osVersion = Build.VERSION.RELEASE,
            fingerprint = null,
            xpointSdkVersion = appVersionFull
        ),
        deviceInfo = environment.deviceInfo,
        clientBrand = clientBrand,
        requestType = CheckRequestType.JURISDICTION_AREA,
        phase = CheckPhase.INITIAL,
        initialRequestId = transactionId,
    )
    // When no fix is stored, gps is null and an empty gpsItems list is sent.
    val result = xpointApi.jurisdictionArea(
        key,
        JurisdictionAreaRequest(
            info = clientInfo,
            gpsItems = if (gps == null) emptyList() else listOf(gps)
        ),
        apiUrl
    )
    // A missing preferable area stays null, and the candidate areas keep the service's order.
    return XpointSdkApi.JurisdictionAreas(
        preferableArea = result.preferableArea?.toApiArea(),
        candidateAreas = result.candidateAreas.map { it.toApiArea() },
    )
}
