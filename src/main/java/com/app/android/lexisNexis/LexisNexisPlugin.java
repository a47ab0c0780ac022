/*
 * Exposes the profiling helper to JavaScript. initializeLNSDK checks orgId and fpServer, builds a
 * fresh helper that holds a reference back to this plugin, and starts profiling. When profiling
 * finishes, the helper calls sendLexisNexisSessionEmitter, which forwards the session id to
 * listeners of the URL_LEXIS_NEXIS_METHOD_LISTENER event.
 */
package com.app.android.lexisNexis;

import static com.app.android.utils.AppConstants.URL_LEXIS_NEXIS_METHOD_LISTENER;

import android.os.Bundle;
import android.util.Log;

import com.app.android.utils.exceptions.CustomDataException;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "LexisNexisPlugin")
public class LexisNexisPlugin  extends Plugin {
    private static final String TAG = LexisNexisPlugin.class.getSimpleName();
    private LexisNexisHelper lexisNexisHelper;

    @PluginMethod
    public void initializeLNSDK(PluginCall call) {
        try {
            Bundle parameters = getInitialConfiguration(call);
            lexisNexisHelper = new LexisNexisHelper(getContext(), parameters, getActivity(), getActivity().getPackageName(), this);
            // The session id reaches JavaScript through the listener event, not through this call.
            lexisNexisHelper.initializeLNSDK();
        } catch (Exception e) {
            call.reject(e.getLocalizedMessage(), null, e);
        }
    }
    /**
     * Throws on the first missing key, checking orgId before fpServer.
     */
    public Bundle getInitialConfiguration(PluginCall call) throws CustomDataException {
        Bundle parameters = new Bundle();


        if (!call.getData().has("orgId")) {
            throw new CustomDataException("Must provide an orgId");
        }

        if (!call.getData().has("fpServer")) {
            throw new CustomDataException("Must provide an fpServer");
        }

        parameters.putString("orgId", call.getString("orgId"));
        parameters.putString("fpServer", call.getString("fpServer"));
        return parameters;
    }

    public void sendLexisNexisSessionEmitter(Bundle bundle) {
        Log.e(TAG, String.format("Emitter AppsFLyer Message DeepLink URL"));
        JSObject ret = new JSObject();
        ret.put("session", bundle.getString("session"));
        // Listeners receive an object with a single "session" field holding the profiling session
        // id.
        notifyListeners(URL_LEXIS_NEXIS_METHOD_LISTENER, ret);
    }
}
