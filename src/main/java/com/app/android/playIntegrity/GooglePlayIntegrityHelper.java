/*
 * Obtains a Play Integrity token and hands it back to the plugin as an event payload. The
 * constructor creates the integrity manager. initializeIntegrityTokenProvider prepares a token
 * provider asynchronously, and only its success callback stores the provider and calls
 * requestIntegrityToken. That method's success callback passes the token to sendToServer, which
 * calls the plugin's sendGooglePlayIntegrityToken. Every failure along this chain is only logged,
 * so the caller gets neither an event nor an error.
 */
package com.app.android.playIntegrity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.StandardIntegrityManager;

public class GooglePlayIntegrityHelper {
    private static final long CLOUD_PROJECT_NUMBER = 0L;
    private GooglePlayIntegrityPlugin googlePlayIntegrityPlugin;
    private StandardIntegrityManager standardIntegrityManager;
    private StandardIntegrityManager.StandardIntegrityTokenProvider integrityTokenProvider;
    /**
     * Holds the request hash from the most recent token request and is overwritten on each call.
     */
    private String hash;

    public GooglePlayIntegrityHelper(Context context, GooglePlayIntegrityPlugin callbackPlugin) {
        standardIntegrityManager = IntegrityManagerFactory.createStandard(context);
        googlePlayIntegrityPlugin = callbackPlugin;
    }


    /**
     * The Bundle must carry a string under "token", which becomes the request hash. This method
     * returns before the provider is ready, because preparation finishes in a callback.
     */
    public void initializeIntegrityTokenProvider(Bundle parameters) {
        StandardIntegrityManager.PrepareIntegrityTokenRequest tokenRequest = StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
                .setCloudProjectNumber(CLOUD_PROJECT_NUMBER)
                .build();

        standardIntegrityManager.prepareIntegrityToken(tokenRequest)
                .addOnSuccessListener(tokenProvider -> {
                    integrityTokenProvider = tokenProvider;
                    requestIntegrityToken(parameters);
                    Log.d("PlayIntegrity", "Integrity Token Provider initialized successfully.");
                })
                .addOnFailureListener(e -> {
                    Log.e("PlayIntegrity", "Failed to prepare Integrity Token Provider", e);
                });
    }

    private void requestIntegrityToken(Bundle parameters) {
        hash = parameters.getString("token");
        // Checked before the request is built, so a null provider logs and skips the request
        // instead of throwing.
        if (integrityTokenProvider == null) {
            Log.e("PlayIntegrity", "Integrity Token Provider is not initialized!");
            return;
        }

        StandardIntegrityManager.StandardIntegrityTokenRequest requestParams =
                StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
                        .setRequestHash(hash)
                        .build();

        integrityTokenProvider.request(requestParams)
                .addOnSuccessListener(response -> {
                    String token = response.token();
                    sendToServer(token);
                })
                .addOnFailureListener(e -> {
                    Log.e("PlayIntegrity", "Error requesting Integrity Token", e);
                });
    }

    private void sendToServer(String token) {
        Log.d("PlayIntegrity", "Sending token to server");

        Bundle params = new Bundle();
        params.putString("token", token);
        googlePlayIntegrityPlugin.sendGooglePlayIntegrityToken(params);
    }


}
