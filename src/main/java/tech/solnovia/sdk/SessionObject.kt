/*
 * Wraps a SessionKey and exposes the session API. On every access it resolves the underlying
 * Session through sdk.sessionManager.createOrGet(key). Apart from liteKey it holds no session data
 * itself. Setters write through to that state and return this for chaining. The checker factories
 * hand this object, its key or the sdk to new, frozen checker instances.
 */
package tech.solnovia.sdk

import tech.solnovia.dto.JurisdictionArea
import tech.solnovia.freeze

/**
 * Lightweight object that is only capable to get a reference to session's state,
 * to configure it and read from it
 */
internal class SessionObject(
  internal val key: SessionKey,
  internal val sdk: CommonSdk
) : XpointSdkExtendedApi.Session {

  // if jurisdiction area was resolved, liteKey is the key with that area
  internal var liteKey: SessionKey = key

  /**
   * Looked up anew on each read and always by the original key, never by liteKey. A session
   * created for a switched area is therefore not reached through this property.
   */
  internal val sessionState: Session
    get() =
      sdk.sessionManager.createOrGet(key)

  /**
   * Unlike the other checker factories, this one passes only sdk, not this object or its key.
   */
  override fun checker(): XpointSdkApi.Checker = SessionChecker(sdk).freeze()

  /**
   * Only the first error's code is compared against CommonSdk.AREA_RELATED_ERROR_CODES. With null
   * or empty errors, the code tested is null.
   */
  internal fun getHasAreaRelatedDeny(result: CheckResult): Boolean {
    val errCode = result.errors?.firstOrNull()?.code
    return errCode in CommonSdk.AREA_RELATED_ERROR_CODES
  }

  override fun checkerLite(): CheckerLite {
    return CheckerLite(sdk, this, key).freeze()
  }

  override fun periodicChecker(): SessionPeriodicChecker =
    SessionPeriodicChecker(this, sdk, key).freeze()

  override fun deleteSession() {
    sdk.sessionManager.deleteSession(sessionState)
  }

  override fun additionalGps(latitude: Double, longitude: Double, accuracy: Double, timestamp: Long) {
    sessionState.additionalGps(latitude, longitude, accuracy, timestamp)
  }

  /**
   * The returned key is composed by the environment type from the stored client key, not the
   * client key alone.
   */
  override fun clientKey(): String = sessionState.environmentType.composeRawKey(sessionState.clientKey)

  override fun userId(): String = sessionState.userId

  override fun sessionId(): String = sessionState.id

  override fun clientBrand(): String = sessionState.clientBrand

  override fun customData(): String? = sessionState.customData

  override fun customData(customData: String?): XpointSdkApi.Session {
    sessionState.customDataRef.value = customData
    return this
  }

  override fun jurisdictionArea(): XpointSdkApi.JurisdictionArea? {
    val area  = sessionState.jurisdictionArea()
    // Converts the DTO area to the API type, and a null area stays null in both getter and setter.
    return area?.let { XpointSdkApi.JurisdictionArea(area.id, area.name) }
  }

  override fun jurisdictionArea(area: XpointSdkApi.JurisdictionArea?): XpointSdkApi.Session {
    val areaDto = area?.let { JurisdictionArea(area.id, area.name) }
    sessionState.jurisdictionArea(areaDto)
    return this
  }

  override fun userAgent(userAgent: String?): XpointSdkApi.Session {
    // A null user agent is passed on as an empty string.
    sessionState.updateUserAgent(userAgent ?: "")
    return this
  }

  override fun webVersion(webVersion: String?): XpointSdkApi.Session {
    sessionState.webVersionRef.value = webVersion
    return this
  }
}
