package tech.solnovia.sdk

import kotlinx.serialization.Serializable
import tech.solnovia.dto.CheckRequestType

/**
 * The SDK's public face: sessions for a client and user, and their periodic checks.
 */
interface XpointSdkApi {

    fun defaultSession(clientKey: String, userId: String): Session

    interface Session {
        fun checker(): Checker
        fun checkerLite(): Any
        fun periodicChecker(): PeriodicChecker
        fun deleteSession()
        fun additionalGps(latitude: Double, longitude: Double, accuracy: Double, timestamp: Long)
        fun clientKey(): String
        fun userId(): String
        fun sessionId(): String
        fun clientBrand(): String
        fun customData(): String?
        fun customData(customData: String?): Session
        fun jurisdictionArea(): JurisdictionArea?
        fun jurisdictionArea(area: JurisdictionArea?): Session
        fun userAgent(userAgent: String?): Session
        fun webVersion(webVersion: String?): Session
    }

    interface PeriodicChecker {
        fun resultCallback(onCheckResult: (CheckResult) -> Unit)
        fun start(onCheckScheduled: () -> Unit, onCheckCompleted: (CheckResult) -> Unit)
        fun start(onCheckResult: (CheckResult) -> Unit)
        fun stop()
        fun lastResult(): CheckResult?
        fun isActive(): Boolean
        fun timeout(timeoutInMillis: Long): PeriodicChecker
    }

    interface Checker

    data class JurisdictionArea(val id: String, val name: String)

    data class JurisdictionAreas(val preferableArea: JurisdictionArea?, val candidateAreas: List<JurisdictionArea>)
}

internal interface XpointSdkExtendedApi {
    interface Session : XpointSdkApi.Session {
        override fun checkerLite(): CheckerLite
        override fun periodicChecker(): SessionPeriodicChecker
    }
}

internal class SessionChecker(sdk: CommonSdk) : XpointSdkApi.Checker

internal class CheckerLite(sdk: CommonSdk, sessionObject: SessionObject, key: SessionKey)

/**
 * The outcome of a check, as the session's listeners get it.
 */
data class CheckResult(
    val requestId: String?,
    val status: CheckResponseStatus,
    val errors: List<CheckResponseError>?,
    val nextCheckInterval: Int,
    val nextCheckType: CheckRequestType,
    val jwt: String?,
    val jurisdictionArea: XpointSdkApi.JurisdictionArea? = null,
    val userId: String?,
    val clientId: String?,
    val country: String?,
    val state: String?,
    val latitude: Double?,
    val longitude: Double?,
)

@Serializable
enum class CheckResponseStatus { IDLE, WAITING, ALLOWED, DENIED }

@Serializable
data class CheckResponseError(val code: Int, val message: String)

class XpointSdkException(message: String) : Exception(message)

interface ConfigurationProvider {
    var client: String?
    var userId: String?
    var gameUrl: String?
    var customData: String?
    var clientBrand: String?
    fun destroy()
}

interface CredentialProvider {
    val safetyNetApiKey: String?
    val client: String?
    val userId: String?
    val customData: String?
}
