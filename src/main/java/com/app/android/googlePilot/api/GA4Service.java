/*
 * Retrofit interface that POSTs one GA4EventRequest as JSON to "mp/collect" under the base URL
 * given to setEndPoint. Call<Void> discards the response body, so callers see only the HTTP
 * status.
 */
package com.app.android.googlePilot.api;

import com.app.android.googlePilot.model.request.GA4EventRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GA4Service {

    // Send Event to GA4 (Measurement Protocol)
    @POST("mp/collect")
    Call<Void> sendEvent(
            @Query("api_secret") String apiSecret,
            @Query("firebase_app_id") String firebaseAppId,
            @Body GA4EventRequest body
    );
}
