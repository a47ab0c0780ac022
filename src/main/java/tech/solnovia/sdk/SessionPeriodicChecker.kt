/*
 * Starts, observes and stops periodic checks for one session. start takes one of three paths from
 * createOrGetForStarting. An already running session only gets the new result listener. A session
 * with continuesWithDelay resumes through actionScheduler.continueWagering. Otherwise the session
 * is reset to a waiting result, and a coroutine on apiInteractionScope loads client config, picks
 * the API host and calls wageringStart. If that fails and the session is not already running, it
 * is denied.
 */
package tech.solnovia.sdk

import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.launch

internal class SessionPeriodicChecker(
  private val sessionObject: SessionObject,
  private val sdk: CommonSdk,
  private val key: SessionKey
) : XpointSdkApi.PeriodicChecker {

  override fun resultCallback(onCheckResult: (CheckResult) -> Unit) {
    sdk.sessionManager
      .createOrGet(key)
      .updateResultListener(onCheckResult)
  }

  override fun start(onCheckScheduled: () -> Unit, onCheckCompleted: (CheckResult) -> Unit) {
    // checkEventListener is assigned after the one-callback start returns, on whichever path it
    // took, so any start coroutine has already been launched.
    start(onCheckCompleted)
    sessionObject.sessionState.checkEventListener = onCheckScheduled
  }

  override fun start(onCheckResult: (CheckResult) -> Unit) {
    // Declared outside try so the outer catch can deny it. It stays null if createOrGetForStarting
    // throws.
    var session: Session? = null
    try {
      val now = sdk.services.currentTimeMillis().toLong()
      val (session1, isContinuation) = sdk.sessionManager.createOrGetForStarting(key, startNeeded = true)
      session = session1
      // on PROD only the session id is logged
      val logFullKey = session.key.environmentType != EnvironmentType.PROD
      if (isContinuation) {
        CommonSdk.logger.d { "-->> wageringStart ignored for active session" }
        session.updateResultListener(onCheckResult)
        return
      } else if (session.continuesWithDelay != null) {
        val msg = if (logFullKey) "-->> wageringStart continuation ${session.key}" else "-->> wageringStart continuation ${session.key.sessionId}"
        CommonSdk.logger.d { msg }
        session.updateResultListener(onCheckResult)
        session.updateListener(sdk.listener)
        // The remaining delay is truncated to whole seconds, so 90.7 s becomes 90. The executor is
        // launched and the last result, errors included, is pushed only when the scheduler reports
        // success.
        val startDone = sdk.actionScheduler.continueWagering(session, session.continuesWithDelay!!.inWholeSeconds.toInt())
        if (startDone) {
          sdk.actionExecutor.launch(session)
          session.notifyCheckResultChange(session.lastResult(true))
        }
        return
      } else {
        val msg = if (logFullKey) "-->> wageringStart ${session.key}" else "-->> wageringStart ${session.key.sessionId}"
        CommonSdk.logger.d { msg }
      }

      // Initiation is checked only on a fresh start, because both continuation paths return before
      // this.
      sdk.checkIfInitiated()

      // State is prepared synchronously on the caller's thread. The network work runs later in the
      // coroutine, so start returns before the session has actually started.
      session.updateListener(sdk.listener)
      // <--- init state part
      session.updateCheckResult(waitingEmptyCheckResult)
      session.updateResultListener(onCheckResult)
      session.updateSessionStartTimestamp(now)

      // Captured as a val so the coroutine holds a fixed, non-null reference instead of the
      // mutable var.
      val sessionToStart = session
      sdk.apiInteractionScope.launch {
        val startDone =
          try {
            /**
             * Provide client config to the session.
             */
            val clientConfig = sdk.clientConfigService.getClientConfig(
              sessionToStart.clientKey,
              sessionToStart.environmentType.routingServiceURL,
              sessionToStart.environmentType,
              sessionToStart.metricCollector
            )
            sessionToStart.clientConfig = clientConfig

            val jurisdictionArea = sessionToStart.jurisdictionArea()?.id
            // The API host is chosen for the session's area id, which is null when there is no
            // area, with a 30 second duration given to selectApiForJA.
            sessionToStart.apiHost = clientConfig.selectApiForJA(jurisdictionArea, 30.toDuration(DurationUnit.SECONDS))

            val actionStartSuccess =
              sdk.actionScheduler.wageringStart(sessionToStart)
            if (actionStartSuccess) {
              // The executor runs only after wageringStart reports success.
              sdk.actionExecutor.launch(sessionToStart)
            }
            actionStartSuccess
          } catch (ex: Exception) {
            CommonSdk.logger.e("Session start failed for ${sessionObject.sessionState.key}", ex)
            false
          }
        if (!startDone) {
          // The session is fetched again by key and denied only if it has not both started and
          // become active. A session started some other way in the meantime is not denied.
          val existingSession = sdk.sessionManager.createOrGet(sessionToStart.key)
          if (!(existingSession.hasStarted() && existingSession.isActive())) {
            sessionToStart.denyByGenericReason(
              true,
              message = "Session start failed - internal error"
            )
          }
        }
      }
    } catch (ex: Exception) {
      val msg = "Session start failed for ${sessionObject.sessionState.key} just after request"
      CommonSdk.logger.e(msg, ex)
      // When no session was obtained there is nothing to deny, and the failure is only logged.
      val r = session?.denyByGenericReason(false, message = msg)
      if (r == null) {
        CommonSdk.logger.e("Client Side Deny: no session")
      }
    }
  }

  override fun stop() {
    sessionObject.sessionState.stop()
  }

  override fun lastResult(): CheckResult? {
    // Returns the stored result with errors, passed as is.
    return sessionObject.sessionState.lastResult(includeErrors = true, returnAsIs = true)
  }

  override fun isActive(): Boolean {
    // Same started-and-active test used after a failed start to decide whether to deny.
    return sessionObject.sessionState.hasStarted() && sessionObject.sessionState.isActive()
  }

  override fun timeout(timeoutInMillis: Long): XpointSdkApi.PeriodicChecker {
    sessionObject.sessionState.timeout = timeoutInMillis
    return this
  }
}
