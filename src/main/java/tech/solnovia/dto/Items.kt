/*
 * Serializable shapes of the data collected on the device: cell, GPS and device readings. Each
 * carries, through Item, the advertising id it was collected under, a timestamp and an optional
 * local id. DataCollectionErrors carries the errors of one data type that a check sends along with
 * the items.
 */
package tech.solnovia.dto

import kotlinx.serialization.Serializable
import tech.solnovia.getCurrentTimestamp
import tech.solnovia.sdk.CollectedDataType

/**
 * A piece of collected data: the advertising id it was collected under and when.
 */
interface Item {
    val adId: String
    val timestamp: Long
    val localId: Long?
}

/**
 * Unlike GpsItem and DeviceItem, its timestamp defaults to the time of construction.
 */
@Serializable
data class CellItem(
    override val adId: String,
    val lac: Int,
    val cid: Int,
    val signalStrength: Int,
    val cellType: String,
    val lastSeen: Long,
    val elapsedRealtime: Long,
    val uptimeMillis: Long,
    val mcc: String?,
    val mnc: String?,
    val rfcn: Int,
    val psc: Int,
    override val timestamp: Long = getCurrentTimestamp(),
    override val localId: Long? = null,
) : Item

/**
 * Its timestamp has no default and must be given. appTimestamp is a separate, optional time.
 */
@Serializable
data class GpsItem(
    override val adId: String,
    val latitudeE6: Int,
    val longitudeE6: Int,
    val accuracy: Float?,
    val provider: String,
    val bearing: Float?,
    val altitude: Double?,
    val altitudeAccuracy: Float?,
    val speed: Float?,
    val speedAccuracy: Float?,
    override val timestamp: Long,
    val appTimestamp: Long?,
    override val localId: Long? = null,
) : Item

/**
 * Holds the device state at one moment, including whether location is switched on.
 */
@Serializable
data class DeviceItem(
    override val adId: String,
    val manufacturer: String,
    val model: String,
    val osVersion: String,
    val locationEnabled: Boolean,
    override val timestamp: Long,
    override val localId: Long? = null,
) : Item

enum class CollectionError(val description: String) {
    DENIED("Permission denied"),
}

/**
 * statuses holds plain strings, one per error reported for dataType.
 */
@Serializable
data class DataCollectionErrors(val dataType: CollectedDataType, val statuses: List<String>)
