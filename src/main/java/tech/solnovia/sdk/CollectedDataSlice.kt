/*
 * Builds per-type slices of collected data for a session, covering device, WiFi, cell and GPS
 * items. The WiFi, cell and GPS builders each look up when the session last sent that data type.
 * They then return the items and errors that the matching repository recorded since that time.
 */
package tech.solnovia.sdk

import tech.solnovia.dto.CellItem
import tech.solnovia.dto.DataCollectionErrors
import tech.solnovia.dto.DeviceItem
import tech.solnovia.dto.GpsItem
import tech.solnovia.dto.WiFiItem

internal fun CollectedData.getDeviceItems(
    session: Session,
): CollectedDataSlice<DeviceItem> = object : CollectedDataSlice<DeviceItem> {
    // only the most recent device item is reported
    override val items: Set<DeviceItem>
        get() = (deviceItemsRepo.getItems(0L) ?: emptySet())
            .sortedBy { it.timestamp }
            .takeLast(1)
            .toSet()

    // Device errors are never null and always carry an empty status list.
    override val errors: DataCollectionErrors
        get() = DataCollectionErrors(
            dataType = CollectedDataType.DEVICE,
            statuses = emptyList(),
        )
}

internal fun CollectedData.getWireless(
    session: Session,
): CollectedDataSlice<WiFiItem> {
    val since = session.lastSent(CollectedDataType.WIFI)

    // Errors are read once when the slice is built, but items are read again on each getter
    // access, so items may include entries collected after the errors were taken.
    val statuses = wiFiItemsRepo.getErrors(since).toList()
    val dataCollectionErrors = DataCollectionErrors(
        dataType = CollectedDataType.WIFI,
        statuses = statuses,
    )

    return object : CollectedDataSlice<WiFiItem> {
        override val items: Set<WiFiItem>
            get() = wiFiItemsRepo.getItems(since) ?: emptySet()

        override val errors: DataCollectionErrors?
            get() = dataCollectionErrors.takeIf { statuses.isNotEmpty() }
    }
}

internal fun CollectedData.getCells(
    session: Session,
): CollectedDataSlice<CellItem> {
    val since = session.lastSent(CollectedDataType.CELL)

    val statuses = cellItemsRepo.getErrors(since).toList()
    val dataCollectionErrors = DataCollectionErrors(
        dataType = CollectedDataType.CELL,
        statuses = statuses,
    )

    return object : CollectedDataSlice<CellItem> {
        override val items: Set<CellItem>
            get() = cellItemsRepo.getItems(since) ?: emptySet()

        override val errors: DataCollectionErrors?
            get() = dataCollectionErrors.takeIf { statuses.isNotEmpty() }
    }
}

internal fun CollectedData.getGPS(
    session: Session,
): CollectedDataSlice<GpsItem> {
    val since = session.lastSent(CollectedDataType.GPS)

    val statuses = gpsItemsRepo.getErrors(since).toList()
    val dataCollectionErrors = DataCollectionErrors(
        dataType = CollectedDataType.GPS,
        statuses = statuses,
    )

    return object : CollectedDataSlice<GpsItem> {
        override val items: Set<GpsItem>
            get() = gpsItemsRepo.getItems(since) ?: emptySet()

        override val errors: DataCollectionErrors?
            get() = dataCollectionErrors.takeIf { statuses.isNotEmpty() }
    }
}
