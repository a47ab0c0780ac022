/*
 * Turns a nullable CheckStatus response into a frozen CheckResult, and falls back to a shared idle
 * placeholder when there is no status. A second frozen placeholder with WAITING status is also
 * defined here.
 */
package tech.solnovia.sdk

import kotlin.experimental.ExperimentalNativeApi
import tech.solnovia.freeze
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.dto.CheckStatus

fun CheckStatus?.toResult(): CheckResult = this?.run {
    CheckResult(
        requestId,
        status,
        errors.takeIf { it.isNotEmpty() }?.toList(),
        nextCheckInterval,
        nextCheckType,
        jwt,
        jurisdictionArea?.let { XpointSdkApi.JurisdictionArea(it.id, it.name) },
        userId,
        clientId,
        country,
        state,
        latitude,
        longitude,
    ).freeze()
} ?: emptyCheckResult

/**
 * Both placeholders report a next check interval of 0 and INTERVAL as the next check type.
 */
@OptIn(ExperimentalNativeApi::class)
internal val emptyCheckResult = CheckResult(
    null,
    CheckResponseStatus.IDLE,
    null,
    0,
    CheckRequestType.INTERVAL,
    null,
    userId = null,
    clientId = null,
    country = null,
    state = null,
    latitude = null,
    longitude = null,
).freeze()

@OptIn(ExperimentalNativeApi::class)
internal val waitingEmptyCheckResult = CheckResult(
    null,
    CheckResponseStatus.WAITING,
    null,
    0,
    CheckRequestType.INTERVAL,
    null,
    userId = null,
    clientId = null,
    country = null,
    state = null,
    latitude = null,
    longitude = null,
).freeze()
