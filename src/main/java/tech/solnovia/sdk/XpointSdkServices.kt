package tech.solnovia.sdk

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import tech.solnovia.getCurrentTimestamp
import tech.solnovia.sdk.location.XpointLocationProvider

/**
 * What the SDK uses of the device: its clock, permissions, location updates and collected data.
 */
class XpointSdkServices internal constructor(
    val context: Context,
    val safetyNetApiKeyProvider: () -> String?,
    internal val locationProvider: XpointLocationProvider,
) {
    val permissionChecker = PermissionChecker(context)
    val currentTimeMillis: () -> Long = { getCurrentTimestamp() }
    val environment = Environment(context, locationProvider, currentTimeMillis)

    fun subscribeLocationUpdates(updateIntervalMS: Long, fastestUpdateIntervalMS: Long) {
        locationProvider.subscribeLocationUpdates(updateIntervalMS, fastestUpdateIntervalMS)
    }

    fun unsubscribeLocationUpdates() {
        locationProvider.unsubscribeLocationUpdates()
    }

    companion object {
        @Volatile
        private var instance: XpointSdkServices? = null

        fun getInstance(): XpointSdkServices = checkNotNull(instance) { "XpointSdk is not initialized" }

        fun updateInstance(services: XpointSdkServices) {
            instance = services
        }
    }
}

/**
 * Tells when the app comes to the foreground and goes to the background.
 */
internal class LifecycleObserverManager(
    private val onAppInForeground: () -> Unit,
    private val onAppInBackground: () -> Unit,
) {
    private val observer = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) = onAppInForeground()

        override fun onStop(owner: LifecycleOwner) = onAppInBackground()
    }

    // The process lifecycle takes observers on the main thread only.
    private val mainHandler = Handler(Looper.getMainLooper())

    fun subscribeToLifecycle() {
        mainHandler.post { ProcessLifecycleOwner.get().lifecycle.addObserver(observer) }
    }

    fun unsubscribeFromLifecycle() {
        mainHandler.post { ProcessLifecycleOwner.get().lifecycle.removeObserver(observer) }
    }
}

/**
 * Hands the application context to the SDK as the app starts (the manifest declares it).
 */
class XpointSdkInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        XpointSdk.use(checkNotNull(context).applicationContext)
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
}
