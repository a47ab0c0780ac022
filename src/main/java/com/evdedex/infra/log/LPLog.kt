/*
 * Passes a debug message and its throwable straight on to Android's Log.d.
 */
package com.evdedex.infra.log

import android.util.Log

/** The messaging SDK's log. */
object LPLog {
    fun d(tag: String, msg: String, throwable: Throwable) {
        Log.d(tag, msg, throwable)
    }
}
