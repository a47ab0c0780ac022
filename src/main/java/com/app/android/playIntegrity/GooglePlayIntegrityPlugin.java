/*
 * Exposes integrity token retrieval to JavaScript as a Capacitor plugin. initializeGPISDK reads
 * the "token" value from the call, builds a new helper bound to this plugin and starts it. The
 * helper later calls sendGooglePlayIntegrityToken, which emits the token to listeners under the
 * GooglePlayIntegrityTokenResult event name.
 */
package com.app.android.playIntegrity;

import static com.app.android.utils.AppConstants.URL_GOOGLE_PLAY_INTEGRITY_METHOD_LISTENER;

import android.os.Bundle;
import android.util.Log;

import com.app.android.utils.exceptions.CustomDataException;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "GooglePlayIntegrityPlugin")
public class GooglePlayIntegrityPlugin extends Plugin {

    private static final String TAG = "GooglePlayIntegrityPlugin";
    /**
     * Replaced by a new helper on every initializeGPISDK call.
     */
    private GooglePlayIntegrityHelper playIntegrityHelper = null;

    @PluginMethod
    public void initializeGPISDK(PluginCall call) {
        try {
            Log.i(TAG, "initializeLPSDK called");

            Bundle params = getPlayIntegrityInitialParameters(call);
            playIntegrityHelper = new GooglePlayIntegrityHelper(getContext(), this);
            playIntegrityHelper.initializeIntegrityTokenProvider(params);

            // Resolves as soon as preparation has started. The token arrives only through the
            // listener event, and integrity failures never reject this call.
            call.resolve();
        }catch (Exception e) {
            Log.e(TAG, "initializeGPISDK exception " + e.getMessage());
            call.reject(e.getLocalizedMessage(), null, e);
        }
    }

    public void sendGooglePlayIntegrityToken(Bundle message) {
        Log.e(TAG, String.format("Emitter GooglePlayIntegrityToken"));
        JSObject data = new JSObject();
        data.put("token", message.getString("token"));
        notifyListeners(URL_GOOGLE_PLAY_INTEGRITY_METHOD_LISTENER, data);
    }

    public Bundle getPlayIntegrityInitialParameters(PluginCall call) throws CustomDataException {
        Bundle result = new Bundle();
        // A missing key throws, and initializeGPISDK turns that into a rejection before any helper
        // is created.
        if (!call.getData().has("token")) {
            throw new CustomDataException("Must provide an brandId");
        }

        result.putString("token", call.getData().getString("token"));
        return  result;
    }
}
