/*
 * Capacitor's main activity: it registers the app's native plugins with the bridge and then lets
 * BridgeActivity start.
 */
package com.app.android;

import android.os.Bundle;

import com.app.android.appsFlyer.AppsFlyersPlugin;
import com.app.android.googlePilot.GooglePilotPlugin;
import com.app.android.lexisNexis.LexisNexisPlugin;
import com.app.android.playIntegrity.GooglePlayIntegrityPlugin;
import com.app.android.xpoint.XpointPlugin;
import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(AppsFlyersPlugin.class);
        registerPlugin(GooglePilotPlugin.class);
        registerPlugin(LexisNexisPlugin.class);
        registerPlugin(GooglePlayIntegrityPlugin.class);
        registerPlugin(XpointPlugin.class);
        registerPlugin(com.app.android.evdeDex.EvdeDexPlugin.class);
        // The bridge is built inside super.onCreate from the plugins registered by then, so every
        // registerPlugin call has to come before this line.
        super.onCreate(savedInstanceState);
    }
}
