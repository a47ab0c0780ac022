/*
 * Stand-in for the device-profiling service's connection settings (the service cannot be had
 * here). The app only creates it.
 */
package com.lexisnexisrisk.threatmetrix.tmxprofilingconnections;

public class TMXProfilingConnections {
}
