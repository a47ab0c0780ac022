/*
 * Runs the Xpoint SDK's periodic check for one user session and reports each result to the owning
 * plugin. initXpointSession builds the session on the main thread from the Bundle's clientKey,
 * userId and sessionId, then starts its checker with processResultXpoint as the callback. That
 * callback emits each listed status through the plugin, and a DENIED result can restart the
 * session through processXpointError.
 */
package com.app.android.xpoint;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import kotlin.Unit;

import tech.solnovia.sdk.CheckResponseError;
import tech.solnovia.sdk.CheckResult;
import tech.solnovia.sdk.XpointSdk;
import tech.solnovia.sdk.XpointSdkApi;

public class XpointHelper {

    private static final String TAG = "XpointHelper";
    private Context context;
    private Bundle parameters;
    private Activity activity;
    private String packageName;
    private XpointSdkApi.Session session;
    private XpointPlugin xpointPlugin;

    public XpointHelper(Context context,
                        Bundle parameters,
                        Activity activity,String packageName, XpointPlugin xpointPlugin) {
        this.context = context;
        this.parameters = parameters;
        this.activity = activity;
        this.packageName = packageName;
        this.xpointPlugin = xpointPlugin;
    }

    public void initXpointSession() {
        Log.d(TAG, String.format("init initXpointSession playerId %s",
                                                        parameters.getString("userId")));
        // The session is assigned inside this posted task, so checkForceStatusXpoint and
        // logOutXpoint see it only after the task has run; until then session is null.
        new Handler(Looper.getMainLooper()).post(() -> {
            session = null;
            session = XpointSdk.getApiInstance().
                                defaultSession(parameters.getString("clientKey"),
                                               parameters.getString("userId")).
                                customData(parameters.getString("sessionId"));
            session.periodicChecker().start(this::processResultXpoint);
        });
    }

    /**
     * Restarts the current session's checker with the same callback. Unlike logOutXpoint, it does
     * not catch the failure when no session exists yet.
     */
    public void checkForceStatusXpoint() {
        session.periodicChecker().stop();
        session.periodicChecker().start(this::processResultXpoint);
    }

    public void logOutXpoint() {
        try {
            session.periodicChecker().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Unit processResultXpoint(CheckResult result) {
        Log.e(TAG, String.format("processResultXpoint :%s", result.toString()));

        switch (result.getStatus()) {
            case DENIED:
                if(result.getErrors() != null && result.getErrors().size() > 0) {
                    // Only the first error is examined, and the DENIED status is emitted whether
                    // or not errors are present.
                    new Handler(Looper.getMainLooper()).post(()
                                    -> processXpointError(result.getErrors().get(0))
                    );
                }
                xpointPlugin.sendStatusXpointEmitter(result);
                break;
            case ALLOWED:
            case WAITING:
            case IDLE:
                xpointPlugin.sendStatusXpointEmitter(result);
                break;
        }
        // Returning Unit lets this method serve as the SDK's Kotlin callback. A status other than
        // the four listed emits nothing.
        return null;
    }

    public void processXpointError(CheckResponseError error) {
        // Only error code 4000 restarts the session
        if (error.getCode() != 4000) {
            return;
        }
        initXpointSession();
    }
}
