/*
 * A Capacitor plugin that starts and stops Xpoint location checks and forwards their results to
 * JavaScript. setupXPoint requires fine-location permission; without it, askForLocationPermission
 * requests the permission and schedules setupXPoint again with the same call, while the current
 * attempt is rejected. With permission, the call's clientKey, userId and sessionId are copied into
 * a Bundle, any earlier helper is stopped and a new XpointHelper starts its session. Each check
 * result comes back through sendStatusXpointEmitter as a NewXpointResult event.
 */
package com.app.android.xpoint;

import static com.app.android.utils.AppConstants.URL_XPOINT_METHOD_LISTENER;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.android.utils.exceptions.CustomDataException;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import tech.solnovia.sdk.CheckResult;

@CapacitorPlugin(name = "XPointPlugin")
public class XpointPlugin extends Plugin {

    private static final String TAG = "XpointPlugin";
    /**
     * Passed with every permission request. The retries in askForLocationPermission run on a
     * timer, not on a permission result.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1;
    private XpointHelper xpointHelper;

    @PluginMethod
    public void setupXPoint(PluginCall call) {
        try {
            // The permission is checked again below because any request started here is
            // asynchronous, so it cannot be granted before that second check.
            verifyGpsPermission(call);

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "setupXPoint called");
                Bundle xpointParams = getXpointParameters(call);
                // Each successful setup stops and replaces the helper, so stopXPoint stops the
                // only one running.
                if (xpointHelper != null) {
                    xpointHelper.logOutXpoint();
                }
                xpointHelper = new XpointHelper(getContext(), xpointParams, getActivity(), getActivity().getPackageName(), this);
                xpointHelper.initXpointSession();

                // Resolves once the session start has been queued; check results arrive later as
                // listener events.
                call.resolve();
            } else {
                // Without permission, the call is rejected now; the permission request above has
                // scheduled the retry with the same call after 30000 ms. Each retry that still
                // lacks permission schedules another one.
                call.reject("GPS permission required");
            }
        } catch (Exception e) {
            call.reject(e.getLocalizedMessage(), null, e);
        }
    }
    public void verifyGpsPermission(PluginCall call) {
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED){
            askForLocationPermission(call);
        }
    }

    @PluginMethod
    public void stopXPoint(PluginCall call) {
        try {
            Log.i(TAG, "stopXPoint called");
            // Before any successful setup, xpointHelper is null; the resulting exception is caught
            // and the call is rejected.
            xpointHelper.logOutXpoint();
            call.resolve();
        } catch (Exception e) {
            call.reject(e.getLocalizedMessage(), null, e);
        }
    }

    public Bundle getXpointParameters(PluginCall call) throws CustomDataException {
        Bundle result = new Bundle();
        // Keys are checked in the order clientKey, userId, sessionId, and the first missing one
        // aborts with its own message. setupXPoint turns that into a rejection.
        if (!call.getData().has("clientKey")) {
            throw new CustomDataException("Must provide an clientKey");
        }
        if (!call.getData().has("userId")) {
            throw new CustomDataException("Must provide an userId");
        }
        if (!call.getData().has("sessionId")) {
            throw new CustomDataException("Must provide an sessionId");
        }

        result.putString("clientKey", call.getString("clientKey"));
        result.putString("userId", call.getString("userId"));
        result.putString("sessionId", call.getString("sessionId"));

        return result;
    }

    public void sendStatusXpointEmitter(CheckResult message) {
        Log.e(TAG, String.format("Emitter Xpoint Message :%s", message.toString()));
        JSObject data = new JSObject();
        data.put("status", message.getStatus().toString());
        // "error" holds the first error's code, or the string "-1" when the list is null or empty.
        data.put("error", message.getErrors() != null && message.getErrors().size() > 0
                                ? message.getErrors().get(0).getCode()
                                : "-1");
        data.put("nextCheckInterval", message.getNextCheckInterval());
        data.put("requestId", message.getRequestId());
        notifyListeners(URL_XPOINT_METHOD_LISTENER, data);
    }

    private void askForLocationPermission(PluginCall call) {
        // When a rationale is shown, nothing is requested until the user taps a dialog button.
        // Either button schedules the retry, but only Ok requests the permission again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder.setTitle("Permission Needed!");
            alertBuilder.setMessage("Location Permission Needed!");
            alertBuilder.setPositiveButton("Ok", (dialogInterface, i) -> {
                ActivityCompat.requestPermissions(
                        getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_PERMISSIONS
                );
                new Handler().postDelayed(() -> setupXPoint(call), 30000);
            });
            alertBuilder.setNegativeButton("Cancel", (dialogInterface, i) -> {
                new Handler().postDelayed(() -> setupXPoint(call), 30000);
            });
            alertBuilder.create().show();
        } else {
            // Without a rationale, the retry is scheduled before the system request appears, so it
            // fires 30000 ms later whether or not the user has answered.
            new Handler().postDelayed(() -> setupXPoint(call), 30000);
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE_PERMISSIONS);
        }
    }

}
