package com.evdedex.monitoring.sdk.callbacks;

/** Why an engagement lookup failed (no caller names a reason, so none is listed). */
public enum MonitoringErrorType {
}
