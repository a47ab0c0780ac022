/*
 * Checks Android runtime permissions for a context. hasPermission returns false at the first
 * permission not granted and true otherwise, including when called with none; the properties apply
 * it to fixed permission sets.
 */
package tech.solnovia.sdk

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class PermissionChecker(private val context: Context) {
    fun hasPermission(vararg permissions: String): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    val hasLocationPermissions: Boolean
        get() = hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    val hasWifiStatePermission: Boolean
        get() = hasPermission(Manifest.permission.ACCESS_WIFI_STATE)
}
