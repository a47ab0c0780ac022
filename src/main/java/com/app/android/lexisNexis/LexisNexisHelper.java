/*
 * Runs device profiling with the TMX SDK and passes the resulting session id back to the plugin.
 * initializeLNSDK configures the shared TMXProfiling instance with orgId and fpServer from the
 * constructor's bundle, then initializes it and starts profiling. The profile callback forwards
 * the session id through the plugin's listener method, whatever status it reports.
 */
package com.app.android.lexisNexis;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lexisnexisrisk.threatmetrix.TMXConfig;
import com.lexisnexisrisk.threatmetrix.TMXProfiling;
import com.lexisnexisrisk.threatmetrix.TMXProfilingOptions;
import com.lexisnexisrisk.threatmetrix.tmxprofilingconnections.TMXProfilingConnections;

public class LexisNexisHelper {

    private static final String TAG = LexisNexisHelper.class.getSimpleName();

    private Context context;
    private Bundle parameters;
    private LexisNexisPlugin lexisNexisPlugin;
    private Activity activity;
    private String packageName;

    public LexisNexisHelper(Context context, Bundle parameters, Activity activity, String packageName, LexisNexisPlugin lexisNexisPlugin) {
        this.context = context;
        this.lexisNexisPlugin = lexisNexisPlugin;
        this.activity = activity;
        this.packageName = packageName;
        this.parameters = parameters;
    }

    public void initializeLNSDK() {
        Log.d(TAG, "Initializing LexisNexisSDK");
        TMXProfilingConnections pConnections = new TMXProfilingConnections();
        // getString yields null for a missing key; the plugin checks both keys before building
        // this helper.
        final TMXConfig config = new TMXConfig().setOrgId(parameters.getString("orgId")).setFPServer(parameters.getString("fpServer")).setContext(context);
        TMXProfiling.getInstance().init(config);
        doProfile();
    }

    /**
     * Must run after init, which initializeLNSDK ensures by calling it last.
     */
    private void doProfile() {
        final TMXProfilingOptions options = new TMXProfilingOptions().disableBehavioSec();

        // Sends the resulting session id to the plugin listeners
        TMXProfiling.getInstance().profile(options, result -> {
            Log.i(TAG, "Profile completed with: " + result.getStatus().toString() + " - " + result.getStatus().getDesc());
            Bundle bundle = new Bundle();
            bundle.putString("session", result.getSessionID());
            lexisNexisPlugin.sendLexisNexisSessionEmitter(bundle);
        });
    }

}
