/*
 * Connects a web layer to Firebase Analytics. Two main-looper timers periodically emit request
 * events through the plugin, and the web layer answers through onJsMethodCalled. A "gtm-init"
 * reply stores the GA4 configuration in the session. A "gtm-usr" reply sets the Firebase user id,
 * stops user polling and starts event polling. A "gtm-events" reply decodes a JSON event list and
 * forwards each event: "screen_view" goes to the GA4 Measurement Protocol endpoint, and any other
 * name goes to Firebase logEvent. The configuration must be stored before events arrive, because
 * forwarding returns early when no GA4 url is stored.
 */
package com.app.android.googlePilot;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.app.android.googlePilot.api.ApiServiceClient;
import com.app.android.googlePilot.model.request.GA4EventRequest;
import com.app.android.googlePilot.model.response.GtmEventResponse;
import com.app.android.googlePilot.model.response.GtmInit;
import com.app.android.utils.SessionManagerUtils;
import com.getcapacitor.JSObject;
import com.google.common.reflect.TypeToken;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nimbusds.jose.shaded.gson.Gson;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GooglePilotHelper {

    private static final String TAG = "GooglePilotHelper";

    private final Context context;
    private final Activity activity;
    private final String packageName;
    private final GooglePilotPlugin googlePilotPlugin;
    private Gson gson;
    FirebaseAnalytics mFirebaseAnalytics;

    // ===== Polling estado (intervalos por defecto, se actualizan al iniciar el polling) =====
    private long gtmUsrIntervalMs = 10000L;
    /**
     * Both intervals start at 10 seconds and are overwritten by the start methods with a value of
     * at least 1000 ms.
     */
    private long gtmEventsIntervalMs = 10000L;
    /**
     * The handlers use the main looper, so every poll, and the emit it triggers, runs on the main
     * thread.
     */
    private final Handler gtmUsrHandler = new Handler(Looper.getMainLooper());
    private final Handler gtmEventsHandler = new Handler(Looper.getMainLooper());
    /**
     * The flags decide whether each poller reposts itself, and compareAndSet on them keeps a
     * single scheduling chain per poller.
     */
    private final AtomicBoolean gtmUsrPolling = new AtomicBoolean(false);
    private final AtomicBoolean gtmEventsPolling = new AtomicBoolean(false);

    public GooglePilotHelper(Context ctx, Activity act, String pkg, GooglePilotPlugin googlePilotPlugin) {
        this.context = ctx;
        this.activity = act;
        this.packageName = pkg;
        this.googlePilotPlugin = googlePilotPlugin;
        this.gson = new Gson();
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    // ===== Definición de tareas periódicas =====
    private final Runnable gtmUsrPoller = new Runnable() {
        @Override
        public void run() {
            // The finally block reposts even if emitting throws, as long as the flag is still set.
            // Once the stop method clears it, the next run returns at once and the finally block
            // does not repost, which ends the chain.
            try {
                if (!gtmUsrPolling.get()) return;
                requestGtmUsrFromNative();
            } finally {
                if (gtmUsrPolling.get()) {
                    gtmUsrHandler.postDelayed(this, gtmUsrIntervalMs);
                }
            }
        }
    };

    private final Runnable gtmEventsPoller = new Runnable() {
        @Override
        public void run() {
            // Works like the user poller. It keeps reposting every gtmEventsIntervalMs while
            // gtmEventsPolling stays true.
            try {
                if (!gtmEventsPolling.get()) return;
                requestGtmEventsFromNative();
            } finally {
                if (gtmEventsPolling.get()) {
                    gtmEventsHandler.postDelayed(this, gtmEventsIntervalMs);
                }
            }
        }
    };

    // ===== Control de polling =====

    /** Inicia el polling del usuario GTM con el intervalo en ms indicado (mínimo 1000 ms). */
    public synchronized void startGtmUsrPolling(long intervalMs) {
        // The clamp runs before the running check, so a second call still changes the interval
        // used by the next repost. For example, 250 becomes 1000 and 15000 stays 15000.
        gtmUsrIntervalMs = Math.max(1000L, intervalMs);
        if (gtmUsrPolling.compareAndSet(false, true)) {
            Log.i(TAG, "startGtmUsrPolling intervalMs=" + gtmUsrIntervalMs);
            // disparar de inmediato
            gtmUsrHandler.removeCallbacks(gtmUsrPoller);
            gtmUsrHandler.post(gtmUsrPoller);
        } else {
            Log.i(TAG, "startGtmUsrPolling ignored (already running)");
        }
    }

    /** Inicia el polling de los eventos GTM con el intervalo en ms indicado (mínimo 1000 ms). */
    public synchronized void startEventsUsrPolling(long intervalMs) {
        // Same clamp and same interval update for an already running chain as in
        // startGtmUsrPolling.
        gtmEventsIntervalMs = Math.max(1000L, intervalMs);
        if (gtmEventsPolling.compareAndSet(false, true)) {
            Log.i(TAG, "startEventsUsrPolling intervalMs=" + gtmEventsIntervalMs);
            // disparar de inmediato
            gtmEventsHandler.removeCallbacks(gtmEventsPoller);
            gtmEventsHandler.post(gtmEventsPoller);
        } else {
            Log.i(TAG, "startEventsUsrPolling ignored (already running)");
        }
    }

    /** Inicia el polling usando el último intervalo conocido (por defecto 10s). */
    public void startGtmUsrPolling() {
        // Reuses the current field, which is 10000 until a start call sets another value.
        startGtmUsrPolling(gtmUsrIntervalMs);
    }

    /** Inicia el polling usando el último intervalo conocido (por defecto 10s). */
    public void startGtmEventsPolling() {
        startEventsUsrPolling(gtmEventsIntervalMs);
    }

    public synchronized void stopGtmUsrPolling() {
        // Only a true-to-false transition removes the queued run. A run already executing sees the
        // cleared flag in its finally block and does not repost.
        if (gtmUsrPolling.compareAndSet(true, false)) {
            Log.i(TAG, "stopGtmUsrPolling");
            gtmUsrHandler.removeCallbacks(gtmUsrPoller);
        }
    }

    public boolean isGtmUsrPolling() {
        return gtmUsrPolling.get();
    }

    public boolean isGtmEventsPolling() {
        return gtmEventsPolling.get();
    }

    // ===== Métodos emisión a JS =====

    /** Emite el evento "RequestGtmUsr" pidiendo el user id actual. */
    public void requestGtmUsrFromNative() {
        Log.i(TAG, "requestGtmUsrFromNative");
        googlePilotPlugin.emitEvent("RequestGtmUsr");
    }

    /** Emite el evento "RequestGtmEvents" pidiendo los eventos recientes. */
    public void requestGtmEventsFromNative() {
        Log.i(TAG, "requestGtmEventsFromNative");
        googlePilotPlugin.emitEvent("RequestGtmEvents");
    }

    /** Un solo emitter para pedir usuario y eventos. */
    public void requestGtmAllFromNative() {
        Log.i(TAG, "requestGtmAllFromNative");
        // Emits two separate notifications, one for each listener name that the individual request
        // methods use.
        googlePilotPlugin.emitEvent("RequestGtmUsr");
        googlePilotPlugin.emitEvent("RequestGtmEvents");
    }

    // ===== Métodos para recibir datos desde JS (push) =====
    public void pushGtmEvents(String value) {
        Log.i(TAG, "pushGtmEvents value=" + value);
        // The string is wrapped under the "value" key, which is the same key that onJsMethodCalled
        // reads from incoming calls.
        JSObject payload = new JSObject().put("value", value);
        googlePilotPlugin.emitEvent("GtmEventsUpdated", payload);
    }
    public JSObject onJsMethodCalled(String methodName, JSObject values) {
        Log.i(TAG, "onJsMethodCalled from JS: " + methodName);
        // Payload general
        String value = values.getString("value", null);
        if (value == null) {
            JSObject r = new JSObject();
            r.put("ok", true);
            r.put("echoMethod", methodName);
            return r;
        }
        switch (methodName) {
            case "gtm-init":
                // Stores the decoded configuration under the "gtm-init" key, which
                // sendEventFirebase later reads back.
                GtmInit gtmInit = gson.fromJson(value, GtmInit.class);
                SessionManagerUtils.setSessionGtmInit(context, "gtm-init", gtmInit);
                Log.i(TAG, "Config GA4 Completed");
                break;
            case "gtm-usr":
                // The user id is set first, then user polling is handed off to event polling, so
                // events are only requested after a user is known.
                setFirebaseUserId(value);
                stopGtmUsrPolling();
                startGtmEventsPolling();
                break;
            case "gtm-events":
                // The anonymous TypeToken subclass keeps the generic List element type, so Gson
                // builds GtmEventResponse objects rather than generic maps.
                Type listType = new TypeToken<List<GtmEventResponse>>() {}.getType();
                List<GtmEventResponse> eventsList = gson.fromJson(value, listType);

                for (GtmEventResponse event : eventsList) {
                    HashMap<String, String> hashMap = convertToMap(event);
                    sendEventFirebase(event.getEvent(), hashMap);
                }
                // After all events are forwarded, an empty value is pushed to "GtmEventsUpdated".
                pushGtmEvents("");
                break;
            // Unknown method names still get an ok reply.
            default:
        }
        JSObject r = new JSObject();
        r.put("ok", true);
        return r;
    }

    //---Firebase---

    public void setFirebaseUserId(String userId) {
        Log.i(TAG, "setFirebaseUserId userId=" + userId);
        mFirebaseAnalytics.setUserId(userId);
    }


    public void sendEventFirebase(String event, HashMap<String, String> paramsHashMap) {
        Log.i(TAG, "sendEventFirebase event=" +  event + " params=" + paramsHashMap.toString());
        // Reads the configuration stored by the "gtm-init" case.
        GtmInit configGA4 = SessionManagerUtils.getSessionGtmInit(context, "gtm-init", "");
        // Without a stored GA4 url the event is logged and dropped, whichever branch it would
        // take.
        if(configGA4.getGa4url() == null){
            Log.i(TAG, "Error getting GA4 config =" +  event + " params=" + paramsHashMap.toString());
            return;
        }
        switch (event){
            case "screen_view":
                // The app instance id is fetched asynchronously, so the Measurement Protocol send
                // happens later in the listener, not before this method returns.
                mFirebaseAnalytics.getAppInstanceId()
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                String appInstanceId = task.getResult();
                                Map<String, Object> paramsMeasurementProtocol = new HashMap<>();
                                // page_url fills both screen_class and screen_name. user_id is
                                // passed separately as the request's user id.
                                paramsMeasurementProtocol.put("screen_class", paramsHashMap.get("page_url"));
                                paramsMeasurementProtocol.put("screen_name", paramsHashMap.get("page_url"));
                                sendEventMeasurementProtocol(
                                        configGA4.getGa4url(),
                                        event,
                                        configGA4.getApiSecret(),
                                        configGA4.getFirebaseAppId(),
                                        appInstanceId,
                                        paramsMeasurementProtocol,
                                        paramsHashMap.get("user_id")
                                );
                            } else {
                                Log.e("FirebaseAppInstanceID", "Error al obtener App Instance ID", task.getException());
                            }
                        });
                break;
            default:
                // Each map entry becomes a string parameter of the Firebase event.
                Bundle params = new Bundle();
                for (Map.Entry<String, String> entry : paramsHashMap.entrySet()) {
                    params.putString(entry.getKey(), entry.getValue());
                }
                // Logear evento
                mFirebaseAnalytics.logEvent(event, params);
        }
    }

    /**
     * Only non-null fields are copied. For example, an event with user id "u1" and no email or
     * page url gives {user_id=u1}.
     */
    public static HashMap<String, String> convertToMap(GtmEventResponse event) {
        HashMap<String, String> map = new HashMap<>();

        if (event.getUserId() != null)
            map.put("user_id", event.getUserId());
        if(event.getSha256EmailAddress() != null)
            map.put("sha256_email_address", event.getSha256EmailAddress());
        if(event.getPageUrl() != null)
            map.put("page_url", event.getPageUrl());

        return map;
    }

    public void sendEventMeasurementProtocol(String endPoint, String eventName, String apiSecret, String firebaseAppId,
                                             String appInstanceId, Map<String, Object> params, String userId) {


        // The body carries exactly one event, built from the given name and parameters.
        GA4EventRequest.Event event = new GA4EventRequest.Event(eventName, params);
        GA4EventRequest body = new GA4EventRequest(appInstanceId, userId, Collections.singletonList(event), false);
        // The request is enqueued asynchronously, and its outcome is only logged, never reported
        // to the caller.
        ApiServiceClient.getInstance()
                .setEndPoint(endPoint)
                .sendEvent(apiSecret,firebaseAppId, body).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Log.i(TAG, "✅ Event was sending to GA4");
                } else {
                    Log.i(TAG, "⚠️ Error msg send event GA4: " + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.i(TAG, "❌ Fail to send event GA4 : " + t.getMessage());
            }
        });



    }



}
