/*
 * An immutable wrapper around one app install id; InitEvdeDexProperties carries it, and its getter
 * reads it back.
 */
package com.evdedex.infra;

/** Turns monitoring (engagement lookups) on for an initialization, for this app install. */
public class MonitoringInitParams {

    private final String appInstallId;

    public MonitoringInitParams(String appInstallId) {
        this.appInstallId = appInstallId;
    }

    public String getAppInstallId() {
        return appInstallId;
    }
}
