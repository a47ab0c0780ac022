/*
 * Keeps one offset between client and server clocks, set from a server timestamp compared with the
 * client time taken before the request, and subtracts it to turn client timestamps into server
 * time.
 */
package tech.solnovia.sdk

import co.touchlab.kermit.KLogging
import tech.solnovia.AtomicReference

internal class ServerTimeEstimator {

    private val timeDiffInMillis = AtomicReference<Long>(0)

    fun convertToServerTime(clientTime: Long): Long {
        // Example: beforePing 10000 and serverTime 7000 give a difference of 3000, so clientTime
        // 20000 converts to 17000.
        return clientTime - timeDiffInMillis.value
    }

    fun estimateDifference(
        serverTime: Long?,
        beforePing: Long,
        afterPing: Long,
    ) {
        // A null serverTime leaves the stored offset unchanged; afterPing only appears in the log
        // and never enters the offset.
        if (serverTime != null) {
            val difference = beforePing - serverTime
            timeDiffInMillis.value = difference
            logger.d("Time difference ${difference / 1000} sec, server: $serverTime, client: $beforePing $afterPing")
        } else {
            logger.d("Time difference reset")
        }
    }

    @Suppress("unused")
    companion object : KLogging()

}
