/*
 * Declares what a location backend must offer: starting and stopping periodic updates, decoding
 * their broadcasts into locations, reporting the last error, checking service and location
 * availability, and fetching advertising info.
 */
package tech.solnovia.sdk.location

import android.content.Context
import android.content.Intent
import android.location.Location
import co.touchlab.kermit.Logger

internal interface XpointLocationProvider {
    fun subscribeLocationUpdates(updateIntervalMS: Long, fastestUpdateIntervalMS: Long)
    fun unsubscribeLocationUpdates()

    fun handleLocationBroadcast(intent: Intent): List<Location>
    fun getError(): String?

    fun serviceAvailability(context: Context, logger: Logger)

    fun isLocationEnabled(context: Context): Boolean

    suspend fun getAdvertisingInfoTask(
        context: Context,
        logger: Logger,
        logInfoId: (String?) -> Unit
    ): Pair<String, Boolean?>?
}
