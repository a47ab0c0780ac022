/*
 * Stand-in for the Xpoint server (it cannot be had here): a small HTTP server on 127.0.0.1 that
 * answers the client-config, check, force and jurisdiction-area calls that the SDK's
 * ClientConfigService and XpointApi make. It knows one jurisdiction area, the one it is started
 * with, and decides each check from the device's newest GPS fix: ALLOWED inside the area, DENIED
 * otherwise (2001: no fix, 2002: outside). Without synchronous checks (the config's
 * "synchronous-checker" feature), a check with no fix asks for a FORCE check next, and a force job
 * for a device it has no fix for FAILS. The console and the tests start it, and the system
 * property "xpoint.routingServiceURL" points the SDK at it.
 */
package tech.solnovia.server

import android.util.Log
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.serialization.json.Json
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.dto.CheckStatus
import tech.solnovia.dto.ClientInfo
import tech.solnovia.dto.CommonRequest
import tech.solnovia.dto.DebugInfo
import tech.solnovia.dto.ForceCheckStatus
import tech.solnovia.dto.ForceCheckStatusRequest
import tech.solnovia.dto.ForceCheckStatusResponse
import tech.solnovia.dto.GpsItem
import tech.solnovia.dto.InitForceResponse
import tech.solnovia.dto.JurisdictionArea
import tech.solnovia.dto.JurisdictionAreaRequest
import tech.solnovia.dto.JurisdictionAreaResponse
import tech.solnovia.dto.LocationCheckRequest
import tech.solnovia.sdk.CheckResponseError
import tech.solnovia.sdk.CheckResponseStatus
import tech.solnovia.sdk.ClientConfig
import tech.solnovia.uuid

class XpointServer(
    private val area: Area,
    private val checkIntervalSeconds: Int,
    private val synchronousChecker: Boolean = true,
    port: Int = 0,
) : AutoCloseable {

    /** A circle around a centre, in degrees and metres. */
    class Area(val id: String, val name: String, val latitude: Double, val longitude: Double, val radiusMeters: Double)

    private val json = Json { ignoreUnknownKeys = true }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** The newest fix of each device, by its serial number. */
    private val fixes = ConcurrentHashMap<String, GpsItem>()
    private val jobs = ConcurrentHashMap<String, ClientInfo>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/v1/client-config/") { exchange ->
            Log.i(TAG, "client-config ${exchange.requestURI.path.substringAfterLast('/')}")
            val config = ClientConfig(
                apiUrls = mapOf(area.id to url),
                defaultApiUrl = url,
                jurisdictionAreaApiUrl = url,
                features = mapOf(SYNCHRONOUS_CHECKER to synchronousChecker),
                dataCollectionTimeout = DATA_COLLECTION_TIMEOUT_MS,
            )
            respond(exchange, json.encodeToString(config))
        }
        post<LocationCheckRequest, CheckStatus>("/v1/check/sync") {
            decide(it.common.requestId, it.common.sn, it.gpsData, it.common.triggerType)
        }
        post<CommonRequest, CheckStatus>("/v1/check/status") {
            decide(it.clientInfo.requestId, it.clientInfo.deviceSN, emptySet(), it.clientInfo.requestType)
        }
        post<CommonRequest, InitForceResponse>("/v1/force/init") {
            val jobId = uuid()
            jobs[jobId] = it.clientInfo
            InitForceResponse(jobId, DebugInfo("job $jobId queued"))
        }
        post<ForceCheckStatusRequest, ForceCheckStatusResponse>("/v1/force/result") {
            val job = jobs.remove(it.jobId)
            if (job == null || fixes[job.deviceSN] == null) {
                ForceCheckStatusResponse(ForceCheckStatus.FAILED, DebugInfo("no location for the job's device"))
            } else {
                ForceCheckStatusResponse(ForceCheckStatus.COMPLETED, data = decide(job.requestId, job.deviceSN, emptySet(), CheckRequestType.FORCE))
            }
        }
        post<JurisdictionAreaRequest, JurisdictionAreaResponse>("/v1/jurisdiction-area/") {
            val fix = record(it.info.deviceSN, it.gpsItems)
            val found = JurisdictionArea(area.id, area.name)
            Log.i(TAG, "jurisdiction-area fix=${fix?.let(::describe)}")
            JurisdictionAreaResponse(found.takeIf { fix != null && inside(fix) }, listOf(found))
        }
        server.start()
    }

    override fun close() {
        server.stop(0)
    }

    private fun decide(requestId: String, serialNumber: String, gps: Collection<GpsItem>, type: CheckRequestType?): CheckStatus {
        val fix = record(serialNumber, gps)
        val errors = when {
            fix == null -> listOf(CheckResponseError(NO_FIX, "No GPS fix"))
            !inside(fix) -> listOf(CheckResponseError(OUTSIDE_AREA, "Location outside ${area.name}"))
            else -> emptyList()
        }
        val status = if (errors.isEmpty()) CheckResponseStatus.ALLOWED else CheckResponseStatus.DENIED
        Log.i(TAG, "check $type fix=${fix?.let(::describe)} -> $status ${errors.map { it.code }}")
        return CheckStatus(
            errors,
            requestId,
            status,
            checkIntervalSeconds,
            if (fix == null && !synchronousChecker) CheckRequestType.FORCE else CheckRequestType.INTERVAL,
            DebugInfo(errors.firstOrNull()?.message),
            jurisdictionArea = JurisdictionArea(area.id, area.name).takeIf { errors.isEmpty() },
            latitude = fix?.let { it.latitudeE6 / 1e6 },
            longitude = fix?.let { it.longitudeE6 / 1e6 },
        )
    }

    /** Keeps the newest of [gps] as the device's fix; gives the device's fix. */
    private fun record(serialNumber: String, gps: Collection<GpsItem>): GpsItem? {
        gps.maxByOrNull { it.timestamp }?.let { fixes[serialNumber] = it }
        return fixes[serialNumber]
    }

    private fun inside(fix: GpsItem): Boolean {
        val lat1 = Math.toRadians(area.latitude)
        val lat2 = Math.toRadians(fix.latitudeE6 / 1e6)
        val dLat = lat2 - lat1
        val dLon = Math.toRadians(fix.longitudeE6 / 1e6 - area.longitude)
        val a = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLon / 2) * sin(dLon / 2)
        return EARTH_RADIUS_METERS * 2 * atan2(sqrt(a), sqrt(1 - a)) <= area.radiusMeters
    }

    private fun describe(fix: GpsItem) = "${fix.latitudeE6 / 1e6},${fix.longitudeE6 / 1e6}"

    private inline fun <reified Q, reified R> post(path: String, crossinline answer: (Q) -> R) {
        server.createContext(path) { exchange ->
            val request = json.decodeFromString<Q>(exchange.requestBody.readBytes().decodeToString())
            respond(exchange, json.encodeToString(answer(request)))
        }
    }

    private fun respond(exchange: HttpExchange, body: String) {
        val bytes = body.encodeToByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val NO_FIX = 2001
        const val OUTSIDE_AREA = 2002
        private const val TAG = "XpointServer"
        private const val SYNCHRONOUS_CHECKER = "synchronous-checker"
        private const val DATA_COLLECTION_TIMEOUT_MS = 5_000L
        private const val EARTH_RADIUS_METERS = 6_371_000.0
    }
}
