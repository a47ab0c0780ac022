/*
 * Stand-in for Google Play services' fused location client: updates come from the platform's GPS
 * provider, so each fix the device reports reaches the PendingIntent.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private static final String TAG = "FusedLocation";
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
        Log.i(TAG, "requestLocationUpdates interval=" + request.getIntervalMillis() + " priority=" + request.getPriority());
        // Priority and interval are only logged here, and fixes come from GPS alone; the fused
        // client honours both.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getMinUpdateIntervalMillis(), 0f, callbackIntent);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(PendingIntent callbackIntent) {
        Log.i(TAG, "removeLocationUpdates");
        locationManager.removeUpdates(callbackIntent);
        return Tasks.forResult(null);
    }
}
