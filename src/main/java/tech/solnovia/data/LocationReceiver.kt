/*
 * A broadcast receiver: location updates registered with getLocationPendingIntent arrive here, the
 * location provider turns the intent into locations, and the environment takes them. The provider
 * and the environment both come from the XpointSdkServices singleton.
 */
package tech.solnovia.data

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import tech.solnovia.sdk.XpointSdkServices

/**
 * Gets the fixes that location updates deliver through its PendingIntent, and keeps them as GPS data.
 */
class LocationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val services = XpointSdkServices.getInstance()
        services.environment.onLocations(services.locationProvider.handleLocationBroadcast(intent))
    }

    companion object {
        // The same request code and intent each time, so that removing updates matches it.
        fun getLocationPendingIntent(context: Context): PendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            Intent(context, LocationReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
        )
    }
}
