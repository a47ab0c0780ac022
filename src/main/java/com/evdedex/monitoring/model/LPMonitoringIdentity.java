package com.evdedex.monitoring.model;

/** A visitor identity an engagement is looked up for (the default identity: no fields). */
public class LPMonitoringIdentity {
}
