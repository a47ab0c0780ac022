/*
 * Stand-in for the device-profiling service's per-run options (the service cannot be had here).
 */
package com.lexisnexisrisk.threatmetrix;

public class TMXProfilingOptions {

    boolean behavioSec = true;

    public TMXProfilingOptions disableBehavioSec() {
        behavioSec = false;
        return this;
    }
}
