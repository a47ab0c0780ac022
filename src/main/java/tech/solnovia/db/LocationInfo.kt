package tech.solnovia.db

import android.location.Location
import android.os.Build

import tech.solnovia.getCurrentTimestamp
import tech.solnovia.dto.GpsItem

class LocationInfo(
    val latitudeE6: Int,
    val longitudeE6: Int,
    val provider: String,
    timestamp: Long,
    val accuracy: Float? = null,
    val bearing: Float? = null,
    val altitude: Double? = null,
    val altitudeAccuracy: Float? = null,
    val speed: Float? = null,
    val speedAccuracy: Float? = null
): Record(timestamp = timestamp), Comparable<LocationInfo> {

    /**
     * Orders by latitude, then longitude only. Two fixes at the same point compare as 0 whatever
     * their time or provider.
     */
    override fun compareTo(other: LocationInfo): Int {
        return latitudeE6.compareTo(other.latitudeE6)
            .takeIf { it != 0 }
            ?: longitudeE6.compareTo(other.longitudeE6)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocationInfo) return false
        // Fields inherited from Record take part through super.equals and super.hashCode.
        if (!super.equals(other)) return false

        if (latitudeE6 != other.latitudeE6) return false
        if (longitudeE6 != other.longitudeE6) return false
        if (provider != other.provider) return false
        if (accuracy != other.accuracy) return false
        if (bearing != other.bearing) return false
        if (altitude != other.altitude) return false
        if (altitudeAccuracy != other.altitudeAccuracy) return false
        if (speed != other.speed) return false
        if (speedAccuracy != other.speedAccuracy) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + latitudeE6
        result = 31 * result + longitudeE6
        result = 31 * result + provider.hashCode()
        result = 31 * result + (accuracy?.hashCode() ?: 0)
        result = 31 * result + (bearing?.hashCode() ?: 0)
        result = 31 * result + (altitude?.hashCode() ?: 0)
        result = 31 * result + (altitudeAccuracy?.hashCode() ?: 0)
        result = 31 * result + (speed?.hashCode() ?: 0)
        result = 31 * result + (speedAccuracy?.hashCode() ?: 0)
        return result
    }

    companion object {
        /**
         * Scales degrees by 10^6 and truncates toward zero. For example, -0.1234567 becomes
         * -123456.
         */
        private fun Double.toE6(): Int = (this*1e6).toInt()

        /**
         * Below API 26 the value is always null, without reading the getter.
         */
        private fun Location.getValueSinceOreoOrNull(block: Location.()->Float): Float? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) block(this) else null

        /**
         * A null provider is stored as "". Accuracy, bearing, altitude and speed stay null unless
         * the matching has*() check is true.
         */
        fun Location.toLocationInfo(): LocationInfo {
            return LocationInfo(
                latitude.toE6(),
                longitude.toE6(),
                provider ?: "",
                time,
                accuracy.takeIf { hasAccuracy() },
                bearing.takeIf { hasBearing() },
                altitude.takeIf { hasAltitude() },
                getValueSinceOreoOrNull { verticalAccuracyMeters },
                speed.takeIf { hasSpeed() },
                getValueSinceOreoOrNull { speedAccuracyMetersPerSecond }
            )
        }

        fun LocationInfo.toLocationItem(aaid: String): GpsItem {
           return GpsItem(
               aaid, latitudeE6, longitudeE6, accuracy, provider, bearing, altitude, altitudeAccuracy, speed, speedAccuracy,
               timestamp = getCurrentTimestamp(),
               appTimestamp = id
            )
        }

    }
}
