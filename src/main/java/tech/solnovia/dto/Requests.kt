/*
 * Wire formats for the check server. A check sends a context, client info and the collected data,
 * and gets back a status, the next interval and type, and an optional token and area. Other
 * formats cover force-check jobs, metrics and jurisdiction-area lookups. CheckRequestType carries
 * each trigger's prefix and the flags that shape how a check runs. The response's nextCheckType is
 * what the next scheduled check uses.
 */
package tech.solnovia.dto

import kotlinx.serialization.Serializable
import tech.solnovia.sdk.CheckResponseError
import tech.solnovia.sdk.CheckResponseStatus

/**
 * What started a check. A first check gets one attempt; a force check asks the server to verify
 * the device again.
 */
@Serializable
enum class CheckRequestType(private val licensePrefix: String, val isFirstCheck: Boolean, val isForceCheck: Boolean) {
    INTERVAL("INT", false, false),
    /**
     * Only WAGERING_START counts as a first check, and only FORCE as a force check.
     */
    WAGERING_START("WST", true, false),
    FORCE("FRC", false, true),
    JURISDICTION_AREA("JAR", false, false);

    /**
     * Returns the entry's prefix unchanged.
     */
    fun getLicense(): String = licensePrefix
}

@Serializable
enum class CheckPhase { INITIAL, RECHECK }

@Serializable
enum class Mode { SDK, VERIFY }

@Serializable
enum class MetricType { SYNC_CHECK_TIME, JURISDICTION_AREA_CHECK_TIME }

@Serializable
enum class ForceCheckStatus { PENDING, FAILED, COMPLETED }

/**
 * Only the app token, web client version and custom data may be null; every other field must be
 * set.
 */
@Serializable
data class CheckContext(
    val triggerType: CheckRequestType,
    val mode: Mode,
    val licensePrefix: String,
    val osVersion: String,
    val hostname: String,
    val appToken: String?,
    val clientKey: String,
    val clientBrand: String,
    val userId: String,
    val sessionId: String,
    val requestId: String,
    val sn: String,
    val webClientVersion: String?,
    val customData: String?,
)

@Serializable
data class SystemInfo(val osType: String, val osVersion: String, val fingerprint: String?, val xpointSdkVersion: String)

@Serializable
data class DeviceInfo(val manufacturer: String, val model: String)

/**
 * The fields after clientBrand default to null, so a request built without a type, phase or area
 * still encodes.
 */
@Serializable
data class ClientInfo(
    val sessionId: String,
    val requestId: String,
    val userId: String,
    val deviceSN: String,
    val system: SystemInfo,
    val deviceInfo: DeviceInfo,
    val clientBrand: String?,
    val customData: String? = null,
    val requestType: CheckRequestType? = null,
    val phase: CheckPhase? = null,
    val initialRequestId: String? = null,
    val area: JurisdictionArea? = null,
)

@Serializable
data class CommonRequest(val clientInfo: ClientInfo)

/**
 * These are sets rather than lists, so items equal in every field, as data classes compare, are
 * sent once.
 */
@Serializable
data class LocationCheckRequest(
    val common: CheckContext,
    val gpsData: Set<GpsItem>,
    val wirelessData: Set<WiFiItem>,
    val cellData: Set<CellItem>,
    val deviceData: DeviceItem,
    val errors: List<DataCollectionErrors>,
)

@Serializable
data class Measurement(val name: String, val value: Long, val timestamp: Long)

@Serializable
data class MetricRequest(val requestId: String, val clientInfo: ClientInfo, val measurements: List<Measurement>)

@Serializable
data class DebugInfo(val message: String? = null)

@Serializable
data class JurisdictionArea(val id: String, val name: String)

/**
 * As ActionExecutor reads it, nextCheckInterval is in seconds. A value of 0 or less makes it fall
 * back to the session's work period.
 */
@Serializable
data class CheckStatus(
    val errors: List<CheckResponseError>,
    val requestId: String,
    val status: CheckResponseStatus,
    val nextCheckInterval: Int,
    val nextCheckType: CheckRequestType,
    val debugInfo: DebugInfo? = null,
    val jwt: String? = null,
    val jurisdictionArea: JurisdictionArea? = null,
    val userId: String? = null,
    val clientId: String? = null,
    val country: String? = null,
    val state: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
)

/**
 * debugInfo defaults to an empty one, so a reply without it still decodes.
 */
@Serializable
data class InitForceResponse(val jobId: String?, val debugInfo: DebugInfo = DebugInfo())

@Serializable
data class ForceCheckStatusRequest(val jobId: String, val clientInfo: ClientInfo)

/**
 * Every field but jobStatus defaults to null, so a reply carrying only the status decodes.
 */
@Serializable
data class ForceCheckStatusResponse(
    val jobStatus: ForceCheckStatus,
    val debugInfo: DebugInfo? = null,
    val data: CheckStatus? = null,
    val jwt: String? = null,
    val userId: String? = null,
    val clientId: String? = null,
    val country: String? = null,
    val state: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
)

@Serializable
data class JurisdictionAreaRequest(val info: ClientInfo, val gpsItems: List<GpsItem>)

/**
 * preferableArea may be null even when candidates are listed.
 */
@Serializable
data class JurisdictionAreaResponse(val preferableArea: JurisdictionArea?, val candidateAreas: List<JurisdictionArea>)
