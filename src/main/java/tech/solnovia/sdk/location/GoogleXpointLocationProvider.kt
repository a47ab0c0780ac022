/*
 * Requests high-accuracy location updates from the fused location client, delivered as broadcasts
 * to a PendingIntent from LocationReceiver, and turns those broadcasts back into lists of
 * Location. subscribeLocationUpdates stores a readable error message that callers read later
 * through getError. unsubscribeLocationUpdates removes the PendingIntent built by the same
 * factory. It also checks Play services availability and whether location and GPS are on. It reads
 * the advertising ID, turning each failure into null, an empty limited result or a rethrow.
 */
package tech.solnovia.sdk.location

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.DeadObjectException
import androidx.core.location.LocationManagerCompat
import co.touchlab.kermit.Logger
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority.PRIORITY_HIGH_ACCURACY
import java.io.IOException
import tech.solnovia.data.LocationReceiver
import tech.solnovia.dto.CollectionError
import tech.solnovia.sdk.PermissionChecker

internal class GoogleXpointLocationProvider(private val appContext: Context) : XpointLocationProvider {
    /**
     * Built on first access rather than when the provider is constructed.
     */
    private val locationProvider by lazy {
        LocationServices.getFusedLocationProviderClient(appContext)
    }
    /**
     * Last problem recorded by subscribeLocationUpdates, or null when there was none.
     */
    private var error: String? = null

    override fun subscribeLocationUpdates(updateIntervalMS: Long, fastestUpdateIntervalMS: Long) {
        val request = LocationRequest.Builder(
            PRIORITY_HIGH_ACCURACY,
            updateIntervalMS
        )
            .setMinUpdateIntervalMillis(fastestUpdateIntervalMS)
            .build()

        // Reset on each subscribe. The disabled message stays unless the permission branch below
        // replaces it, so a granted request made with location off still reports it.
        error = if (!isLocationEnabled(appContext)) "Location Service/ GPS is disabled in device"
        else null

        val permissionChecker = PermissionChecker(appContext)
        if (permissionChecker.hasLocationPermissions) {
            try {
                // Updates go to a PendingIntent rather than a callback, so results arrive later
                // through handleLocationBroadcast.
                locationProvider.requestLocationUpdates(
                    request,
                    LocationReceiver.getLocationPendingIntent(appContext)
                )
            } catch (securityException: SecurityException) {
                error = "Error creating location service" + securityException.message
            }
        } else {
            error = CollectionError.DENIED.description
        }
    }

    override fun unsubscribeLocationUpdates() {
        // Uses the same PendingIntent factory as subscribeLocationUpdates, so the earlier request
        // is the one removed.
        locationProvider.removeLocationUpdates(LocationReceiver.getLocationPendingIntent(appContext))
    }

    override fun handleLocationBroadcast(intent: Intent): List<Location> {
        val result: LocationResult? = LocationResult.extractResult(intent)
        // Intents that carry no location result yield an empty list, never null.
        return if (LocationResult.hasResult(intent) && LocationResult.extractResult(intent)?.locations != null) {
            result?.locations ?: emptyList()
        } else {
            emptyList()
        }
    }

    override fun getError(): String? {
        return error;
    }

    /**
     * Failures are only logged: the caller gets no result and nothing is thrown.
     */
    override fun serviceAvailability(context: Context, logger: Logger) {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        try {
            googleApiAvailability.verifyGooglePlayServicesIsAvailable(
                context, GOOGLE_PLAY_SERVICES_VERSION
            )
        } catch (exception: GooglePlayServicesNotAvailableException) {
            logger.e(
                "Google play services unavailable", exception
            )
        } catch (exception: GooglePlayServicesRepairableException) {
            logger.e(
                "Google play services unavailable", exception
            )
        }
    }

    override fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(
            Context.LOCATION_SERVICE
        ) as LocationManager

        // Both the overall location setting and the GPS provider must be on, so location from the
        // network alone counts as disabled.
        return LocationManagerCompat.isLocationEnabled(locationManager)
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    override suspend fun getAdvertisingInfoTask(
        context: Context,
        logger: Logger,
        logInfoId: (String?) -> Unit
    ): Pair<String, Boolean?>? {
        try {
            logger.d("Starting getAdvertisingInfoTask")
            val adInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            logInfoId(adInfo?.id)
            return adInfo.id.orEmpty() to adInfo.isLimitAdTrackingEnabled
        } catch (e: Throwable) {
            // DeadObjectException is handled without being logged.
            if (e !is DeadObjectException) logger.e(e.message ?: "",e)
            // IOException or a repairable error gives null. DeadObjectException or services not
            // available gives an empty ID with tracking limited set to true. Any other throwable
            // is rethrown.
            if (e is IOException || e is GooglePlayServicesRepairableException) {
                return null
            } else if (e is DeadObjectException || e is GooglePlayServicesNotAvailableException) {
                return "" to true
            }
            throw e
        }
    }

    companion object {
        /**
         * Minimum version passed to verifyGooglePlayServicesIsAvailable.
         */
        private const val GOOGLE_PLAY_SERVICES_VERSION = 13_000_000
    }
}
