package tech.solnovia

import android.os.Build

/**
 * The platform's full version as the SDK reports it: release and API level.
 */
val appVersionFull: String
    get() = "${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})"
