/*
 * Gives companion objects a Kermit Logger that shares one MutableLoggerConfig with every other
 * such logger, so one call to KotlinLogging.updateSeverity changes the minimum severity of them
 * all; each message goes out through Android's Log.println.
 */
package co.touchlab.kermit

import android.util.Log

/**
 * Base of a class's companion object: gives the class a [logger] tagged with its name. All such
 * loggers write to Android's log, at the severity that [KotlinLogging] sets for all of them.
 */
open class KLogging {
    /**
     * A companion's enclosingClass is its outer class, so the companion of Foo logs as "Foo"; a
     * subclass that is not nested has no enclosing class and uses its own simple name.
     */
    val logger: Logger = Logger(KotlinLogging.config, (javaClass.enclosingClass ?: javaClass).simpleName)
}

object KotlinLogging {

    internal val config: MutableLoggerConfig = mutableLoggerConfigInit(AndroidLogWriter, minSeverity = Severity.Debug)

    fun updateSeverity(severity: Severity) {
        config.minSeverity = severity
    }

    private object AndroidLogWriter : LogWriter() {
        override fun log(severity: Severity, message: String, tag: String, throwable: Throwable?) {
            // Severity runs Verbose..Assert in the order of Log.VERBOSE (2)..Log.ASSERT (7).
            Log.println(severity.ordinal + Log.VERBOSE, tag, throwable?.let { "$message\n${Log.getStackTraceString(it)}" } ?: message)
        }
    }
}
