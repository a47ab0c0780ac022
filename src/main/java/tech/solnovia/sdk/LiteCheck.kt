/*
 * Runs one lite check and, when needed, one recheck in another area. The border-cross-check
 * feature must be on, and the result must be non-allowed with an area-related error code. The
 * session is then moved to its preferable jurisdiction area and rechecked. Client config is
 * fetched first and stored on the lite session. The recheck goes through the same CheckerLite
 * after sessionObject.liteKey points at a key carrying the new area.
 */
package tech.solnovia.sdk

import tech.solnovia.dto.JurisdictionArea

internal class LiteCheck(
  private val sdk: CommonSdk,
  private val sessionObject: SessionObject,
  private val checkerLite: CheckerLite,
  private val force: Boolean,
  private val key: SessionKey
) : () -> CheckResult {

  override fun invoke(): CheckResult {
    val liteSession = sdk.sessionManager.createOrGetForStarting(sessionObject.liteKey, false).first

    val cconfig = sdk.doApiCall { sdk.clientConfigService.getClientConfig(liteSession.clientKey, liteSession.environmentType.routingServiceURL, liteSession.environmentType, liteSession.metricCollector) }
    liteSession.clientConfig = cconfig
    val areaFeatureEnabled = cconfig.getBooleanFeature("border-cross-check")
    // A missing feature flag counts as disabled, so a null from getBooleanFeature skips all area
    // logic.
    val doCheckAreaLogic: Boolean = areaFeatureEnabled ?: false

    val checkResult = checkerLite.actualCheck(force)
    val ja = liteSession.jurisdictionArea()
    // A session with no jurisdiction area counts as started from a user id and is never moved to
    // another area.
    val startedFromUserId = ja == null
    if (doCheckAreaLogic) {
      // Only non-ALLOWED results on sessions that already have an area can trigger a switch.
      if (checkResult.status != CheckResponseStatus.ALLOWED && !startedFromUserId) {
      val hasAreaRelatedDeny = sessionObject.getHasAreaRelatedDeny(checkResult)
      if (hasAreaRelatedDeny) {
        val localSession = liteSession
        val suitableJA = sdk.suitableJurisdictionArea(localSession.originalKey, localSession.clientBrand, true)
        suitableJA?.preferableArea?.let { pja ->
          if (pja.id != ja?.id) {

            CommonSdk.logger.d { "Attempt to recheck in area ${pja.id}" }

            // The lite session gets the preferred area before the new key and session are made.
            liteSession.jurisdictionArea(JurisdictionArea(pja.id, pja.name))

            // The session under the new key inherits configurable fields from the original session
            // state, and liteKey is repointed before the second check.
            val newKey = key.copy(jurisdictionArea = pja)
            val keptSession = sdk.sessionManager.createOrGet(newKey)
            keptSession.copyConfigurableFields(sessionObject.sessionState)
            sessionObject.liteKey = newKey

            // Only one recheck happens, and its result is returned as is even if it denies again.
            return checkerLite.actualCheck(force)
          } else {
            CommonSdk.logger.d { "No area change" }
          }
        } ?: run {
          CommonSdk.logger.d { "No area resolved" }
        }

      } else {
        CommonSdk.logger.d { "Non area related deny" }
      }
    }
    }

    return checkResult
  }
}
