/*
 * Reads the Play install referrer and forwards its query parameters, plus the given Firebase
 * instance ID, as conversion data. getReferrerInfo opens an asynchronous connection. The setup
 * callback reads the referrer only on an OK response, parses it into a Bundle and passes it to a
 * new AppsFlyersPlugin's sendConversionDataEmitter, then closes the connection.
 */
package com.app.android.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.app.android.appsFlyer.AppsFlyersPlugin;

public class ReferrerUtils {

    private static final String TAG = "InstallReferrer";

    public static void getReferrerInfo(Context context, String instanceIdFirebase) {

        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();

        // Returns at once; the listener runs when the service answers, so nothing reaches the
        // caller synchronously.
        referrerClient.startConnection(new InstallReferrerStateListener() {

            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            Log.d(TAG, "Referrer URL: " + referrerUrl);

                            if (referrerUrl != null && !referrerUrl.isEmpty()) {
                                // Convertir a Uri para extraer los parámetros UTM
                                Uri uri = Uri.parse("https://dummy.com/?" + referrerUrl);
                                Bundle extras = new Bundle();

                                // The prefix ending in "?" makes the referrer the query part. For
                                // a referrer of utm_source=a&utm_medium=b, this loop stores
                                // utm_source=a and utm_medium=b; a repeated key keeps its first
                                // value.
                                for (String key : uri.getQueryParameterNames()) {
                                    String value = uri.getQueryParameter(key);
                                    extras.putString(key, value);
                                }

                                // Added after the referrer keys, so it replaces any referrer
                                // parameter also named firebaseID.
                                extras.putString("firebaseID",
                                                 instanceIdFirebase);

                                AppsFlyersPlugin appsFlyersPlugin = new AppsFlyersPlugin();
                                appsFlyersPlugin.sendConversionDataEmitter(extras);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error al obtener referrer", e);
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Log.w(TAG, "InstallReferrer API no soportada en este dispositivo");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Log.w(TAG, "Servicio de InstallReferrer no disponible");
                        break;
                }
                // Runs after every response code, including codes the switch does not list and
                // after a caught exception, so each call makes one read attempt.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                Log.d(TAG, "Servicio de InstallReferrer desconectado. Se puede reintentar.");
            }
        });
    }
}
