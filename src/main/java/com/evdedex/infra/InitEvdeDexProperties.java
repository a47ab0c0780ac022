/*
 * An immutable bundle handed to the messaging SDK's initialization: the constructor fixes all four
 * values, and the getters only read them back.
 */
package com.evdedex.infra;

import com.evdedex.infra.callbacks.InitEvdeDexCallBack;

/** What the messaging SDK is initialized with: the brand, the app, monitoring (optional) and the callback. */
public class InitEvdeDexProperties {

    private final String brandId;
    private final String appId;
    /**
     * This is null when the three-argument constructor is used, so code that reads
     * getMonitoringInitParams must allow for null.
     */
    private final MonitoringInitParams monitoringInitParams;
    private final InitEvdeDexCallBack initEvdeDexCallBack;

    public InitEvdeDexProperties(String brandId, String appId, InitEvdeDexCallBack initEvdeDexCallBack) {
        // Delegates with null monitoring params, so both constructors end in the same assignments.
        this(brandId, appId, null, initEvdeDexCallBack);
    }

    public InitEvdeDexProperties(String brandId, String appId, MonitoringInitParams monitoringInitParams, InitEvdeDexCallBack initEvdeDexCallBack) {
        this.brandId = brandId;
        this.appId = appId;
        this.monitoringInitParams = monitoringInitParams;
        this.initEvdeDexCallBack = initEvdeDexCallBack;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getAppId() {
        return appId;
    }

    public MonitoringInitParams getMonitoringInitParams() {
        return monitoringInitParams;
    }

    public InitEvdeDexCallBack getInitEvdeDexCallBack() {
        return initEvdeDexCallBack;
    }
}
