/*
 * Stand-in for the messaging service's configuration (it cannot be had here): it logs each
 * boolean resource the app overrides, by its id.
 */
package com.evdedex.messaging.sdk.api;

import android.util.Log;

public class LPConfig {

    public static void set(int resId, boolean value) {
        Log.i("LPConfig", String.format("set 0x%08x %b", resId, value));
    }
}
