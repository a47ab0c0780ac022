/*
 * On each scan-results broadcast, it builds one WiFiItem per result, stamps them all with one
 * timestamp and replaces the Wi-Fi repository's contents with them. Without the Wi-Fi state
 * permission, it replaces the contents with an empty set and the DENIED description instead.
 */
package tech.solnovia.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import tech.solnovia.getCurrentTimestamp
import tech.solnovia.dto.CollectionError
import tech.solnovia.dto.WiFiItem
import tech.solnovia.sdk.XpointSdkServices

/**
 * Keeps the networks of each finished Wi-Fi scan as Wi-Fi data.
 */
class WifiScanReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val services = XpointSdkServices.getInstance()
        val repo = services.environment.collectedData.wiFiItemsRepo
        val now = getCurrentTimestamp()
        if (!services.permissionChecker.hasWifiStatePermission) {
            repo.replace(emptySet(), now, CollectionError.DENIED.description)
            return
        }
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The connected network's BSSID; when it is null, no item is marked connected.
        val connected = wifiManager.connectionInfo?.bssid
        val items = wifiManager.scanResults.map {
            WiFiItem(
                adId = services.environment.adId,
                bssid = it.BSSID,
                isConnected = it.BSSID == connected,
                ssid = it.SSID,
                level = it.level,
                frequency = it.frequency,
                capabilities = it.capabilities,
                timestamp = now,
            )
        }.toSet()
        // The error is null here, whereas the denied path passes DENIED's description.
        repo.replace(items, now, null)
    }
}
