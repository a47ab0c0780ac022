/*
 * Gathers cell tower readings from TelephonyManager and turns them into a set of CellItem values.
 * It reports DENIED instead when there is no telephony service or no location permission. It
 * merges the cached allCellInfo list with a fresh one requested through CellUtilsApi29 on API 29
 * and above. It then drops entries that have no timestamp or that fail conversion, logs the counts
 * and the range of seen times, and returns the set paired with a null error.
 */
package tech.solnovia.data

import android.annotation.SuppressLint
import android.os.Build
import android.os.SystemClock
import android.telephony.CellInfo
import android.telephony.TelephonyManager

import co.touchlab.kermit.KLogging

import io.michaelrocks.paranoid.`Deobfuscator$sdk$Release`

import tech.solnovia.db.CellData
import tech.solnovia.dto.CellItem
import tech.solnovia.dto.CollectionError
import tech.solnovia.sdk.PermissionChecker

class CellInfoCapturer(
    private val telephonyManager: TelephonyManager?,
    private val permissionChecker: PermissionChecker,
)
{
    @SuppressLint("MissingPermission")
    suspend fun getCellItems(): Pair<Set<CellItem>?, CollectionError?>
    {
        if(telephonyManager == null || !permissionChecker.hasLocationPermissions)
            return Pair(null, CollectionError.DENIED)
        logger.d { `Deobfuscator$sdk$Release`.getString(-665560422908L) }

        // Cell infos already known to the system
        val allCellInfo: List<CellInfo>? = telephonyManager.allCellInfo

        // Force new request for cell info
        val newCellInfo: List<CellInfo>? = when
        {
            // Below Android Q no fresh request is made, so only the cached list is used.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> emptyList()

            else -> CellUtilsApi29.getCellInfo(telephonyManager)
        }

        // Either list may be null: 2 cached plus 3 fresh gives 5 entries, and both null gives an
        // empty list.
        val cellInfo: List<CellInfo>
            = if(allCellInfo == null)
                newCellInfo ?: emptyList()
            else
                newCellInfo?.let { allCellInfo.plus(it) } ?: allCellInfo

        // Remove invalid (no timestamp) cells
        logger.d {
            `Deobfuscator$sdk$Release`.getString(-785819507196L) + cellInfo.size +
                `Deobfuscator$sdk$Release`.getString(-863128918524L)
        }
        val validCells = cellInfo
            .filter { it.timeStamp > 0 }
            .mapNotNull { runCatching { with(CellData) { it.toCellItem() } }.getOrNull() }
            .toSet()
        logger.d {
            `Deobfuscator$sdk$Release`.getString(-897488656892L) + validCells.size +
                `Deobfuscator$sdk$Release`.getString(-974798068220L)
        }
        validCells
            .map { it.lastSeen }
            .run {
                // On an empty set these defaults make firstSeen Long.MAX_VALUE and lastSeen 0.
                val lastSeen = maxOrNull() ?: 0L
                val firstSeen = minOrNull() ?: Long.MAX_VALUE
                logger.d {
                    `Deobfuscator$sdk$Release`.getString(-1047812512252L) + firstSeen +
                        `Deobfuscator$sdk$Release`.getString(-1150891727356L) + lastSeen + "'"
                }
            }

        logger.d {
            `Deobfuscator$sdk$Release`.getString(-1168071596540L) + SystemClock.uptimeMillis() +
                `Deobfuscator$sdk$Release`.getString(-1232496105980L) + SystemClock.elapsedRealtime()
        }

        return Pair(validCells, null)
    }

    companion object: KLogging()
}
