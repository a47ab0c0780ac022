/*
 * Stand-in for the device-profiling service's configuration (the service cannot be had here).
 */
package com.lexisnexisrisk.threatmetrix;

import android.content.Context;

public class TMXConfig {

    String orgId;
    String fpServer;
    Context context;

    public TMXConfig setOrgId(String orgId) {
        this.orgId = orgId;
        return this;
    }

    public TMXConfig setFPServer(String fpServer) {
        this.fpServer = fpServer;
        return this;
    }

    public TMXConfig setContext(Context context) {
        this.context = context;
        return this;
    }
}
