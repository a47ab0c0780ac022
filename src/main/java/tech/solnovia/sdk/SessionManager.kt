/*
 * Creates, finds and removes sessions through three maps: by full key, by key with sessionId
 * cleared, and by sessionId. A key without an id gets a generated uuid, so a caller that does not
 * know the id still reaches the one session for the rest of its key. createOrGetForStarting reuses
 * an active session or replaces a stale one and copies its fields over. Each session's stop
 * callback calls noActiveSessionsListener once no started, active session remains.
 */
package tech.solnovia.sdk

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import tech.solnovia.CasMap
import tech.solnovia.uuid

internal class SessionManager(
    private val platform: String,
    private val appVersionFull: String,
    private val osVersion: String,
    private val serialNumberProvider: () -> String,
    private val currentTimeMillis: () -> Long,
    private val clientConfigService: ClientConfigService? = null,
    private val noActiveSessionsListener: () -> Unit,
    private val clientSideDenyListener: ((session: Session, result: CheckResult, reason: String?) -> Unit)? = null,
) {

    /**
     * The three maps must stay in step; createOrGet and deleteSession write all three together.
     */
    private val sessionsByKey = CasMap<SessionKey, Session>()
    private val sessionsByKeyWithoutSessionId = CasMap<SessionKey, Session>()
    private val sessionsById = CasMap<String, Session>()

    /**
     * The Boolean is true only when an already active session is reused; false means it has not
     * started yet or was just replaced.
     */
    fun createOrGetForStarting(
        sessionKey: SessionKey, startNeeded: Boolean,
    ): Pair<Session, Boolean> {
        val sessionState = createOrGet(sessionKey)
        // A session that needs starting but has not started is returned as is, with no
        // replacement.
        if (startNeeded && !sessionState.hasStarted()) {
            return sessionState to false
        }
        if (sessionState.isActive(preventAutoStop = false)) {
            return sessionState to true
        }
        deleteSession(sessionState)
        // If the next interval check is 45 s away, the replacement keeps the old key and sessionId
        // and continues with a 45 s delay; at 20 s, or with no check time, it uses the requested
        // key and no delay.
        val differenceToNextIntervalCheckTime = sessionState.nextIntervalCheckTime()?.let { nextIntervalCheckTime ->
            (nextIntervalCheckTime - currentTimeMillis()).milliseconds
        }?.takeIf { it > 30.seconds }
        val newSession = createOrGet(
            sessionKey = if (differenceToNextIntervalCheckTime != null) {
                sessionState.key
            } else {
                sessionKey
            },
            continuesWithDelay = differenceToNextIntervalCheckTime,
        )
        newSession.copyFields(sessionState)
        return newSession to false
    }

    fun createOrGet(
        sessionKey: SessionKey,
        continuesWithDelay: Duration? = null,
    ): Session {
        // Without an id, lookup goes by the rest of the key; a miss gets a new uuid.
        val key = if (sessionKey.sessionId == null) {
            val existing = sessionsByKeyWithoutSessionId.snapshot()[sessionKey]
            if (existing != null) {
                return existing
            }
            sessionKey.copy(sessionId = uuid())
        } else {
            sessionKey.also {
                val existing = sessionsByKey.snapshot()[it]
                if (existing != null) {
                    return existing
                }
                // A requested id that is not indexed still returns the session that shares the
                // rest of the key, even though its id differs.
                val existingWithoutSessId = sessionsByKeyWithoutSessionId.snapshot()[
                    sessionKey.copy(sessionId = null)
                ]
                if (existingWithoutSessId != null) {
                    return existingWithoutSessId
                }
            }
        }
        checkNotNull(key.sessionId)
        val sessionState = Session(
            key = key,
            platform = platform,
            osVersion = osVersion,
            appVersion = appVersionFull,
            serialNumber = serialNumberProvider(),
            currentTimeMillis = currentTimeMillis,
            clientConfigService = clientConfigService,
            continuesWithDelay = continuesWithDelay,
            whenSessionStopped = {
                val activeSessions = activeSessions()
                if (activeSessions.isEmpty()) {
                    noActiveSessionsListener()
                }
            },
            clientSideDenyListener = clientSideDenyListener,
        )
        sessionsByKey[key] = sessionState
        sessionsByKeyWithoutSessionId[key.copy(sessionId = null)] = sessionState
        sessionsById[key.sessionId!!] = sessionState
        return sessionState
    }

    fun deleteSession(sessionState: Session) {
        checkNotNull(sessionState.key.sessionId)
        // The session is stopped before it leaves the maps.
        sessionState.stop()
        sessionsByKey.remove(sessionState.key)
        sessionsByKeyWithoutSessionId.remove(sessionState.key.copy(sessionId = null))
        sessionsById.remove(sessionState.key.sessionId!!)
    }

    fun getBy(sessionId: String): Session? {
        return sessionsById.snapshot()[sessionId]
    }

    fun activeSessions(): Collection<Session> {
        // Only sessions that are both active and started count.
        return sessionsById.snapshot().values.filter {
            it.isActive() && it.hasStarted()
        }
    }
}
