/*
 * A single-value enum naming the DEBUG level.
 */
package com.evdedex.infra.log;

/** The messaging SDK's logging level. */
public enum LogLevel {
    DEBUG
}
