/*
 * Holds the device-side state that checks read: the advertising id, the device info, and one
 * in-memory repository per data type. syncDeviceData reads the advertising id (once, or again on
 * request) and replaces the device record. onLocations appends provider fixes as GPS items tagged
 * with the current id. actualizeGps polls the GPS repository until a fresh enough fix arrives or
 * time runs out. Fixes that arrive before the first sync carry an empty id.
 */
package tech.solnovia.sdk

import android.content.Context
import android.location.Location
import android.os.Build
import android.provider.Settings
import co.touchlab.kermit.KLogging
import kotlin.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import tech.solnovia.db.LocationInfo.Companion.toLocationInfo
import tech.solnovia.db.LocationInfo.Companion.toLocationItem
import tech.solnovia.dto.CellItem
import tech.solnovia.dto.DataCollectionErrors
import tech.solnovia.dto.DeviceInfo
import tech.solnovia.dto.DeviceItem
import tech.solnovia.dto.GpsItem
import tech.solnovia.dto.Item
import tech.solnovia.dto.WiFiItem
import tech.solnovia.sdk.location.XpointLocationProvider

/**
 * The device the checks run on, and the data collected on it.
 */
class Environment internal constructor(
    private val context: Context,
    private val locationProvider: XpointLocationProvider,
    private val currentTimeMillis: () -> Long,
) {
    val platform: String = "Android"
    val collectedData = CollectedData()
    val deviceInfo = DeviceInfo(manufacturer = Build.MANUFACTURER, model = Build.MODEL)

    /** The advertising id the data is collected under; empty until read or when it cannot be. */
    @Volatile
    internal var adId: String = ""
        private set

    /**
     * An empty id can also mean the id was read and was unavailable. This flag, not the id,
     * records whether a read happened.
     */
    @Volatile
    private var adIdRead = false

    /**
     * Falls back to an empty string when the setting is null.
     */
    fun serialNumber(): String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

    /** Records the device's state for the next check; [refreshAdId] reads the advertising id again. */
    suspend fun syncDeviceData(refreshAdId: Boolean) {
        if (refreshAdId || !adIdRead) {
            // The read runs on the IO dispatcher. A null result leaves the id empty, and adIdRead
            // is still set, so a missing id is read again only when refreshAdId is true.
            adId = withContext(Dispatchers.IO) {
                locationProvider.getAdvertisingInfoTask(context, logger) { logger.v { "Advertising id read" } }
            }?.first.orEmpty()
            adIdRead = true
        }
        val now = currentTimeMillis()
        // Built at each call from the current Build values and the provider's location-enabled
        // state.
        val device = DeviceItem(adId, Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, locationProvider.isLocationEnabled(context), now)
        // The device record is replaced rather than appended, unlike GPS fixes, and the provider's
        // current error is stored with it.
        collectedData.deviceItemsRepo.replace(setOf(device), now, locationProvider.getError())
    }

    /** Fixes from the location provider become GPS data. */
    fun onLocations(locations: List<Location>) {
        // An empty list records nothing: no batch, no time and no error.
        if (locations.isNotEmpty()) {
            // Converted through LocationInfo. The set drops fixes that map to equal items.
            val items = locations.map { it.toLocationInfo().toLocationItem(adId) }.toSet()
            collectedData.gpsItemsRepo.append(items, currentTimeMillis(), locationProvider.getError())
        }
    }

    /** Waits, at most [timeout] ms, for a fix newer than [startTime] ago. */
    suspend fun actualizeGps(startTime: Duration, metricCollector: MetricCollector, timeout: Long) {
        // For example, startTime 30 s at now 100 000 ms gives since 70 000, and any stored fix
        // with a timestamp of 70 000 or more ends the wait.
        val since = currentTimeMillis() - startTime.inWholeMilliseconds
        // Polls every 100 ms, and throws TimeoutCancellationException when no such fix arrives in
        // time.
        withTimeout(timeout) {
            while (collectedData.gpsItemsRepo.newestItemTimestamp() < since) {
                delay(GPS_POLL_INTERVAL_MS)
            }
        }
    }

    companion object : KLogging() {
        private const val GPS_POLL_INTERVAL_MS = 100L
    }
}

/**
 * One repository per collected data type, all kept in memory.
 */
class CollectedData {
    val deviceItemsRepo: Repository<DeviceItem> = InMemoryRepo()
    val wiFiItemsRepo: Repository<WiFiItem> = InMemoryRepo()
    val cellItemsRepo: Repository<CellItem> = InMemoryRepo()
    val gpsItemsRepo: Repository<GpsItem> = InMemoryRepo()
}

@kotlinx.serialization.Serializable
enum class CollectedDataType { DEVICE, WIFI, CELL, GPS }

/**
 * Collected items in batches, each with its time and an optional collection error.
 */
interface Repository<T : Item> {
    fun newestItemTimestamp(): Long
    fun append(items: Set<T>, timestamp: Long, error: String?)
    fun replace(items: Set<T>, timestamp: Long, error: String?)
    /**
     * Returns the items relative to the given read timestamp, and may return null.
     */
    fun getItems(previousReadTimestamp: Long): Set<T>?
    fun getErrors(): Set<String>
    fun getErrors(previousReadTimestamp: Long): Set<String>
}

/**
 * The items of one data type that a check sends, and why some could not be collected.
 */
interface CollectedDataSlice<T> {
    val items: Set<T>
    val errors: DataCollectionErrors?
}
