/*
 * Turns the callback-based TelephonyManager.requestCellInfoUpdate into a suspend function, usable
 * from API 29, so CellInfoCapturer can await a fresh list of CellInfo.
 */
package tech.solnovia.data

import android.Manifest
import android.annotation.SuppressLint
import android.os.Build
import android.telephony.CellInfo
import android.telephony.TelephonyManager

import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission

import co.touchlab.kermit.Severity

import java.util.concurrent.Executor

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

@RequiresApi(Build.VERSION_CODES.Q)
object CellUtilsApi29
{
    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    @SuppressLint("MissingPermission")
    suspend fun getCellInfo(telephonyManager: TelephonyManager): List<CellInfo> =
        suspendCoroutine { continuation ->
            val callback = object: TelephonyManager.CellInfoCallback() {
                // Resumes with the delivered list; the debug line is built only when the logger's
                // minimum severity admits debug output.
                override fun onCellInfo(cellInfo: MutableList<CellInfo>) {
                    CellInfoCapturer.logger.also { logger ->
                        logger.w { "Caught onCellInfo() callback..." }
                        if(logger.config.minSeverity <= Severity.Debug)
                            logger.d { "Received '${cellInfo.size}' cell infos update!" }
                    }
                    continuation.resume(cellInfo)
                }

                override fun onError(errorCode: Int, detail: Throwable?) {
                    CellInfoCapturer.logger.w { "Error '$errorCode' in CellInfoCallback()" }
                    // An error without a cause resumes with an empty list, so callers see no cells
                    // rather than an exception; with a cause, the coroutine resumes by throwing
                    // it.
                    if(detail == null)
                        return continuation.resume(emptyList())

                    continuation.resumeWithException(detail)
                }
            }
            // Run the callback directly on the calling thread
            telephonyManager.requestCellInfoUpdate(Executor { it.run() }, callback)
        }
}
