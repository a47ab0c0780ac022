/*
 * HTTP layer for the check server and the routing service, over one shared client. Every call
 * POSTs a JSON body encoded with xpointJson and decodes the reply with the same instance. The
 * session's API host prefixes each path, and its user agent, when set, is sent as a header.
 * ClientConfigService caches each decoded client config by URL, and ClientConfig picks the API URL
 * for a session's checks; its URL maps and features default to empty and its collection timeout to
 * 10 000 ms.
 */
package tech.solnovia.sdk

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlin.time.Duration
import kotlin.time.measureTimedValue
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import tech.solnovia.CasMap
import tech.solnovia.dto.CheckStatus
import tech.solnovia.dto.CommonRequest
import tech.solnovia.dto.ForceCheckStatusRequest
import tech.solnovia.dto.ForceCheckStatusResponse
import tech.solnovia.dto.InitForceResponse
import tech.solnovia.dto.JurisdictionArea
import tech.solnovia.dto.JurisdictionAreaRequest
import tech.solnovia.dto.JurisdictionAreaResponse
import tech.solnovia.dto.LocationCheckRequest

/**
 * Unknown keys are skipped, so fields added to a reply do not break decoding.
 */
internal val xpointJson = Json { ignoreUnknownKeys = true }

/**
 * The Xpoint server's check calls, JSON over HTTP. A session's calls go to its API host.
 */
open class XpointApi(private val httpClient: HttpClient) {

    /**
     * Unlike the other calls, failures come back as a failed Result. The duration covers the whole
     * round trip, decoding included.
     */
    open suspend fun syncCheckRequest(session: Session, request: LocationCheckRequest): Result<Pair<CheckResult, Duration>> =
        runCatching {
            measureTimedValue { post<LocationCheckRequest, CheckStatus>("${session.apiHost}/v1/check/sync", request, session) }
                .let { it.value.toResult() to it.duration }
        }

    /**
     * Here and in the calls below, exceptions, non-2xx responses among them, reach the caller.
     */
    open suspend fun checkStatus(session: Session, request: CommonRequest): CheckStatus? =
        post<CommonRequest, CheckStatus>("${session.apiHost}/v1/check/status", request, session)

    open suspend fun initForce(session: Session, request: CommonRequest): InitForceResponse =
        post("${session.apiHost}/v1/force/init", request, session)

    open suspend fun forceResult(session: Session, request: ForceCheckStatusRequest): ForceCheckStatusResponse =
        post("${session.apiHost}/v1/force/result", request, session)

    /**
     * Posts to the given URL rather than a session host, and sends no user agent.
     */
    open suspend fun jurisdictionArea(clientKey: String, request: JurisdictionAreaRequest, apiUrl: String): JurisdictionAreaResponse =
        post("$apiUrl/v1/jurisdiction-area/$clientKey", request, null)

    /**
     * Inline and reified, so the serializer knows the body and reply types at each call site.
     */
    private suspend inline fun <reified Q, reified R> post(url: String, body: Q, session: Session?): R {
        val response = httpClient.post(url) {
            contentType(ContentType.Application.Json)
            // With an empty user agent, no header is added.
            session?.userAgent?.takeIf { it.isNotEmpty() }?.let { header(HttpHeaders.UserAgent, it) }
            setBody(xpointJson.encodeToString(body))
        }
        // Reads the whole body as text before decoding it.
        return xpointJson.decodeFromString(response.bodyAsText())
    }
}

/**
 * Reads a client's config from the routing service, once per client and service.
 */
class ClientConfigService internal constructor(private val httpClient: HttpClient) {
    /**
     * Keyed by the full URL, which includes the environment prefix, so the same key in PROD and
     * STAGING is cached separately.
     */
    private val configs = CasMap<String, ClientConfig>()

    suspend fun getClientConfig(
        clientKey: String,
        routingServiceURL: String,
        environmentType: EnvironmentType = EnvironmentType.PROD,
        metricCollector: MetricCollector? = null,
    ): ClientConfig {
        val url = "$routingServiceURL/v1/client-config/${environmentType.composeRawKey(clientKey)}"
        // A hit returns without a request. A miss fetches and stores the config, and a failed
        // request or decode throws and caches nothing.
        return configs.snapshot()[url]
            ?: xpointJson.decodeFromString<ClientConfig>(httpClient.get(url).bodyAsText()).also { configs[url] = it }
    }
}

/**
 * Where a client's checks go, which features it has, and how long data collection may take (ms).
 */
@Serializable
data class ClientConfig(
    val apiUrls: Map<String, String> = emptyMap(),
    val defaultApiUrl: String,
    val jurisdictionAreaApiUrl: String,
    val features: Map<String, Boolean> = emptyMap(),
    val dataCollectionTimeout: Long = 10_000,
) {
    /** The API that serves checks in the area, else the default one. */
    fun selectApiForJA(jurisdictionAreaId: String?, timeout: Duration): String =
        jurisdictionAreaId?.let { apiUrls[it] } ?: defaultApiUrl

    /**
     * Returns the config's jurisdiction-area URL, whatever the timeout.
     */
    fun selectApiForJASelection(timeout: Duration): String = jurisdictionAreaApiUrl

    /**
     * Null when the feature is not listed, which synchronousCheckerEnabled reads as off.
     */
    fun getBooleanFeature(name: String): Boolean? = features[name]
}

/**
 * Maps the wire area to the public API type, field by field.
 */
internal fun JurisdictionArea.toApiArea(): XpointSdkApi.JurisdictionArea = XpointSdkApi.JurisdictionArea(id, name)
