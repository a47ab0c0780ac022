/*
 * Capacitor plugin that exposes a single generic methodCalled entry point to the web layer and
 * forwards it to GooglePilotHelper. When the plugin loads, it creates the helper and starts user
 * polling. The helper sends its requests back to the web layer through emitEvent.
 */
package com.app.android.googlePilot;

import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "GooglePilotPlugin")
public class GooglePilotPlugin extends Plugin {
    private static final String TAG = "GooglePilotPlugin";
    private GooglePilotHelper googlePilotHelper;

    @Override
    public void load() {
        super.load();
        Log.i(TAG, "GooglePilotPlugin initialized \ud83d\ude80");
        // An empty package name is used when no context is available.
        String pkgName = getContext() != null ? getContext().getPackageName() : "";
        googlePilotHelper = new GooglePilotHelper(getContext(), getActivity(), pkgName, this);
        // Polling begins right after load at the default 10 second interval.
        googlePilotHelper.startGtmUsrPolling();
    }

    @PluginMethod
    public void methodCalled(PluginCall call) {
        if (googlePilotHelper != null) {
            try {
                // Missing arguments fall back to an empty method name and an empty values object.
                String methodName = call.getString("methodName", "");
                JSObject values = call.getObject("values", new JSObject());
                call.resolve(googlePilotHelper.onJsMethodCalled(methodName, values));
            } catch (Exception e) {
                Log.e(TAG, "methodCalled exception: " + e.getMessage());
                // Any exception thrown while handling the call, such as a JSON parse error,
                // rejects the call with its message.
                call.reject(e.getMessage(), null, e);
            }
        }
    }

    // Helpers para emitir evento a JS
    public void emitEvent(String eventName) {
        notifyListeners(eventName, new JSObject());
    }

    public void emitEvent(String eventName, JSObject payload) {
        // A null payload is replaced by an empty object, so listeners always receive an object.
        notifyListeners(eventName, payload == null ? new JSObject() : payload);
    }
}
