package tech.solnovia.db

import android.os.Build
import android.os.SystemClock
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma

import io.michaelrocks.paranoid.`Deobfuscator$sdk$Release`.getString

import java.util.concurrent.TimeUnit

import tech.solnovia.dto.CellItem

/**
 * Cell snapshot for storage. The timestamp and lastSeen fields are compared in five-minute
 * buckets, and all other fields exactly.
 */
class CellData(
    val lac: Int,
    val cid: Int,
    val signalStrength: Int,
    val cellType: String,
    val lastSeen: Long,
    val elapsedRealtimeMillis: Long,
    val uptimeMillis: Long,
    val mcc: String? = null,
    val mnc: String? = null,
    val rfcn: Int = 0,
    val psc: Int = 0,
) : Record(), Comparable<CellData> {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CellData) return false

        // Compares five-minute buckets, not raw milliseconds. With a step of 300_000, the values 0
        // and 299_999 fall in bucket 0 and match, while 299_999 and 300_000 differ.
        if (timestamp/CELL_TIMESTAMP_STEP != other.timestamp/CELL_TIMESTAMP_STEP) return false
        if (lastSeen/CELL_TIMESTAMP_STEP != other.lastSeen/CELL_TIMESTAMP_STEP) return false
        if (lac != other.lac) return false
        if (cid != other.cid) return false
        if (signalStrength != other.signalStrength) return false
        if (cellType != other.cellType) return false
        if (elapsedRealtimeMillis != other.elapsedRealtimeMillis) return false
        if (uptimeMillis != other.uptimeMillis) return false
        if (mcc != other.mcc) return false
        if (mnc != other.mnc) return false
        if (rfcn != other.rfcn) return false
        if (psc != other.psc) return false

        return true
    }

    override fun hashCode(): Int {
        // Must use the same buckets as equals, or equal objects would hash differently.
        var result = (timestamp/CELL_TIMESTAMP_STEP).hashCode()
        result = 31 * result + (lastSeen/CELL_TIMESTAMP_STEP).hashCode()
        result = 31 * result + lac
        result = 31 * result + cid
        result = 31 * result + signalStrength
        result = 31 * result + cellType.hashCode()
        result = 31 * result + elapsedRealtimeMillis.hashCode()
        result = 31 * result + uptimeMillis.hashCode()
        result = 31 * result + (mcc?.hashCode() ?: 0)
        result = 31 * result + (mnc?.hashCode() ?: 0)
        result = 31 * result + rfcn
        result = 31 * result + psc
        return result
    }

    companion object {
        private val CELL_TYPE_GSM = getString(-17248429152764L)
        private val CELL_TYPE_CDMA = getString(-17265609021948L)
        private val CELL_TYPE_LTE = getString(-17287083858428L)
        private val CELL_TYPE_WCDMA = getString(-17304263727612L)
        /**
         * 300_000 ms.
         */
        private val CELL_TIMESTAMP_STEP = TimeUnit.MINUTES.toMillis(5)
        private fun Long.getTimeStep() = this / CELL_TIMESTAMP_STEP

        /**
         * Runs block when the device API level is at least version, and handle otherwise. Both
         * receive the same value.
         */
        private fun <T, R> getValue(
            value:T,
            version: Int,
            block: (T)->R,
            handle: (T)->R
        ):R = if (Build.VERSION.SDK_INT >= version) {
            block(value)
        } else {
            handle(value)
        }

        /**
         * Int.MAX_VALUE is the platform's "unavailable" marker. It becomes null; any other value
         * becomes its decimal text.
         */
        private fun getSourceString(value: Int): String? {
            return (value.takeIf { it != Int.MAX_VALUE })?.toString()
        }

        internal fun CellInfo.toCellItem(): CellItem? {
            // timeStamp is in nanoseconds since boot, so this holds milliseconds. For example,
            // 5_000_000_000 ns gives 5000.
            val nanoTime = (this.timeStamp / 1e6).toLong()
            // Read once per call so every item built here shares the same clock readings.
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val uptimeMillis = SystemClock.uptimeMillis()

            return when (this) {
                is CellInfoGsm -> {
                    CellItem(
                        getString(-17033680787964L),
                        cellIdentity.lac,
                        cellIdentity.cid,
                        cellSignalStrength.dbm,
                        getString(-17037975755260L), nanoTime, elapsedRealtime, uptimeMillis,
                        getValue(cellIdentity, Build.VERSION_CODES.P, { it.mccString }, { getSourceString(it.mcc) }),
                        getValue(cellIdentity, Build.VERSION_CODES.P, { it.mncString }, { getSourceString(it.mnc) }),
                        getValue(cellIdentity, Build.VERSION_CODES.N, { it.arfcn }, { 0 }),
                        getValue(cellIdentity, Build.VERSION_CODES.N, { it.bsic }, { 0 })
                    )
                }
                is CellInfoCdma -> {
                    // CDMA has no lac or cid, so networkId and basestationId fill those slots.
                    // There is no mcc, mnc, rfcn or psc.
                    CellItem(
                        getString(-17055155624444L),
                        cellIdentity.networkId,
                        cellIdentity.basestationId,
                        cellSignalStrength.dbm,
                        getString(-17059450591740L), nanoTime, elapsedRealtime, uptimeMillis,
                        null, null, 0, 0
                    )
                }
                is CellInfoLte -> {
                    // tac and ci fill the lac and cid slots, and pci fills the psc slot.
                    CellItem(
                        getString(-17080925428220L),
                        cellIdentity.tac,
                        cellIdentity.ci,
                        cellSignalStrength.dbm,
                        getString(-17085220395516L), nanoTime, elapsedRealtime, uptimeMillis,
                        getValue(cellIdentity, Build.VERSION_CODES.P, { it.mccString }, { getSourceString(it.mcc) }),
                        getValue(cellIdentity, Build.VERSION_CODES.P, { it.mncString }, { getSourceString(it.mnc) }),
                        getValue(cellIdentity, Build.VERSION_CODES.N, { it.earfcn }, { 0 }),
                        cellIdentity.pci
                    )
                }
                is CellInfoWcdma -> {
                    CellItem(
                        getString(-17102400264700L),
                        cellIdentity.lac,
                        cellIdentity.cid,
                        cellSignalStrength.dbm,
                        getString(-17106695231996L), nanoTime, elapsedRealtime, uptimeMillis,
                        getValue(cellIdentity, Build.VERSION_CODES.P, { it.mccString }, { getSourceString(it.mcc) }),
                        getValue(cellIdentity, Build.VERSION_CODES.P, { it.mncString }, { getSourceString(it.mnc) }),
                        getValue(cellIdentity, Build.VERSION_CODES.N, { it.uarfcn }, { 0 }),
                        cellIdentity.psc
                    )
                }
                else -> {
                    //CellInfoNr не поддерживается
                    null
                }
            }
        }

        /**
         * Unlike the CellInfo version, this also passes timestamp and id.
         */
        internal fun CellData.toCellItem(aaid: String): CellItem {
            return CellItem(
                aaid,
                lac, cid, signalStrength, cellType, lastSeen, elapsedRealtimeMillis, uptimeMillis, mcc, mnc, rfcn, psc, timestamp, id
            )
        }

    }

    /**
     * Orders by raw timestamp, then lastSeen. It does not use the buckets, so it can return
     * nonzero for objects that equals treats as equal.
     */
    override fun compareTo(other: CellData): Int {
        return timestamp.compareTo(other.timestamp)
            .takeIf { it != 0 }
            ?: lastSeen.compareTo(other.lastSeen)
    }

}
