/*
 * Holds the process-wide SDK object and wires it to Android: location provider choice, a Wi-Fi
 * scan receiver, and location updates tied to app visibility. The host app must call use with an
 * application context before init or getInstance. Those calls build and publish XpointSdkServices,
 * then create and start the singleton. One shared flag guards location subscriptions, so repeated
 * calls from login, checkIfInitiated, lifecycle events and session end do not stack. Blocking
 * bridges wrap the superclass host lookup in a timeout and run the jurisdiction lookup on its own
 * thread.
 */
package tech.solnovia.sdk

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import co.touchlab.kermit.KLogging
import co.touchlab.kermit.KotlinLogging
import co.touchlab.kermit.Severity

import io.michaelrocks.paranoid.`Deobfuscator$sdk$Release`

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

import tech.solnovia.data.WifiScanReceiver
import tech.solnovia.sdk.location.GoogleXpointLocationProvider
import tech.solnovia.sdk.location.XpointLocationProvider

class XpointSdk(services: XpointSdkServices) : CommonSdk(services) {

	companion object : KLogging() {

		/**
		 * Milliseconds; host() gives up after 5 seconds and returns a fallback string.
		 */
		private const val HOST_REQUEST_TIMEOUT = 5000L

		private val BF_USER_ID = `Deobfuscator$sdk$Release`.getString(-13438793161212L)

		private val BF_CLIENT = `Deobfuscator$sdk$Release`.getString(-13473152899580L)

		private val BF_DEVICE_ID = `Deobfuscator$sdk$Release`.getString(-13503217670652L)


		@Volatile
		private var xpointSdk: XpointSdk? = null

		internal fun getInstanceUnsafe(): XpointSdk? = xpointSdk

		@Volatile
		private var appContext: Context? = null

		/**
		 * Non-null only while init's registerReceiver call returned an intent;
		 * doOnNoActiveSessions checks it to decide whether to unregister.
		 */
		private var wifiManagerIntent: Intent? = null

		// the same receiver instance is registered and later unregistered
		private val wifiScanReceiver = WifiScanReceiver()

		@JvmStatic
		@Synchronized
		fun getInstance(): XpointSdk {
			// The companion lock serializes lazy creation through this path; with no instance it
			// calls init with a stored key and an in-memory configuration, so appContext must
			// already be set.
			return xpointSdk ?: init(`Deobfuscator$sdk$Release`.getString(-7473083587068L), InMemoryConfigurationProvider())
		}

		@Volatile
		internal var storedSafetyNetApiKey: String? = null
		const val LOCATION_UPDATE_INTERVAL_MS = 10 * 1000L
		const val LOCATION_FASTEST_UPDATE_INTERVAL_MS = 10 * 1000L

		@JvmStatic
		fun getApiInstance(): XpointSdkApi {
			return getInstance()
		}


		private var locationUpdatesSubscribed = AtomicBoolean(false)
		/**
		 * If location permission is missing the flag stays false, so a later call from login,
		 * checkIfInitiated or a foreground event tries again.
		 */
		private fun subscribeLocationUpdates() {
			if (!locationUpdatesSubscribed.get()) {
				val services = XpointSdkServices.getInstance()
				if (services.permissionChecker.hasLocationPermissions) {
					services.subscribeLocationUpdates(LOCATION_UPDATE_INTERVAL_MS, LOCATION_FASTEST_UPDATE_INTERVAL_MS)
					locationUpdatesSubscribed.set(true)
				}
			}
		}

		private fun unsubscribeLocationUpdates() {
			if (locationUpdatesSubscribed.get()) {
				XpointSdkServices.getInstance().unsubscribeLocationUpdates()
				locationUpdatesSubscribed.set(false)
			}
		}


		/**
		 * Foreground subscribes and background unsubscribes; checkIfInitiated attaches this
		 * observer and doOnNoActiveSessions detaches it.
		 */
		private val lifecycleObserverManager: LifecycleObserverManager? = LifecycleObserverManager(
			onAppInForeground = { subscribeLocationUpdates() },
			onAppInBackground = { unsubscribeLocationUpdates() }
		)

		private fun subscribeLifecycleObserver() {
			lifecycleObserverManager?.subscribeToLifecycle()
		}

		private fun unsubscribeLifecycleObserver() {
			lifecycleObserverManager?.unsubscribeFromLifecycle()
		}

		@JvmStatic
		fun enableTimeouts() {}

		@JvmStatic
		fun init(
			safetyNetApiKey: String,
			configurationProvider: ConfigurationProvider
		): XpointSdk {
			// A second init returns the existing instance and ignores the new key and
			// configuration.
			if (xpointSdk != null) {
				logger.d(`Deobfuscator$sdk$Release`.getString(-7679242017276L))
				return xpointSdk!!
			}

			storedSafetyNetApiKey = safetyNetApiKey

			// Throws IllegalArgumentException unless use() was called beforehand.
			val context = requireNotNull(appContext) { `Deobfuscator$sdk$Release`.getString(-7782321232380L) }

			// on one manufacturer an alternative provider is loaded by reflection, falling back to Google's
			val locationProvider: XpointLocationProvider =
				if (Build.MANUFACTURER.lowercase() == `Deobfuscator$sdk$Release`.getString(-8207522994684L)) {
					try {
						Class.forName(`Deobfuscator$sdk$Release`.getString(-8237587765756L))
							.getConstructor(Context::class.java)
							.newInstance(context) as XpointLocationProvider
					} catch (e: Exception) {
						GoogleXpointLocationProvider(context)
					}
				} else {
					GoogleXpointLocationProvider(context)
				}
			locationProvider.serviceAvailability(context, logger)

			val xpointSdkServices = XpointSdkServices(
				context,
				{ storedSafetyNetApiKey },
				locationProvider
			).also {
				// Must be published before subscribeLocationUpdates below, which reads
				// XpointSdkServices.getInstance().
				XpointSdkServices.updateInstance(it)
			}


			return XpointSdk(xpointSdkServices).apply {
				// Assigned before the rest of setup, so getInstanceUnsafe already returns this
				// object while the receiver is registered and start runs.
				xpointSdk = this
				subscribeLocationUpdates()
				wifiManagerIntent = context.registerReceiver(
					wifiScanReceiver,
					IntentFilter(`Deobfuscator$sdk$Release`.getString(-8808818416124L))
				)

				// Only non-null configuration values are applied; a null leaves the current value
				// untouched.
				configurationProvider.client?.also { updateClientKey(it) }
				configurationProvider.userId?.also { updateUserId(it) }
				configurationProvider.customData?.also { updateCustomData(it) }
				configurationProvider.clientBrand?.also { updateClientBrand(it) }

				// Both callbacks are empty, so the outcome of start is not reported to the caller
				// of init.
				start({}, {})
			}
		}

		internal fun use(applicationContext: Context) {
			this@Companion.appContext = applicationContext
		}

		@JvmStatic
		fun setLoggingSeverity(severity: Severity) {
			KotlinLogging.updateSeverity(severity)
		}


	}


	@Deprecated("Use static XpointSdk.enableTimeouts()")
	fun enableTimeout() {
	}

	/**
	 * Blocks the calling thread for at most HOST_REQUEST_TIMEOUT while the superclass lookup runs
	 * on the IO dispatcher; a timeout yields one stored fallback string and any other failure
	 * another, so nothing is thrown to the caller.
	 */
	override fun host(clientKey: String): String {
		return try {
			runBlocking {
				withTimeout(HOST_REQUEST_TIMEOUT) {
					withContext(Dispatchers.IO) {
						super.host(clientKey)
					}
				}
			}
		} catch (e: TimeoutCancellationException) {
			`Deobfuscator$sdk$Release`.getString(-13138145450492L)
		} catch (e: Throwable) {
			`Deobfuscator$sdk$Release`.getString(-13262699502076L)
		}

	}

	@Deprecated("Use static XpointSdk.init()")
	fun init(credentialProvider: CredentialProvider) {
		// Unlike the static init, customData is passed on even when null.
		storedSafetyNetApiKey = credentialProvider.safetyNetApiKey
		credentialProvider.client?.also { updateClientKey(it) }
		credentialProvider.userId?.also { updateUserId(it) }
		updateCustomData(credentialProvider.customData)
	}

	// superclass method is overridden to subscribe to location updates
	override fun login(userId: String, client: String?, customData: String?) {
		super.login(userId, client, customData)
		subscribeLocationUpdates()
	}

	// superclass method is overridden to subscribe to location updates and lifecycle events
	override fun checkIfInitiated() {
		super.checkIfInitiated()
		subscribeLocationUpdates()
		subscribeLifecycleObserver()
	}

	/**
	 * Undoes session-wide setup in order: location updates, lifecycle observer, then the Wi-Fi
	 * receiver.
	 */
	override fun doOnNoActiveSessions() {
		unsubscribeLocationUpdates()
		unsubscribeLifecycleObserver()
		// Clearing the intent makes a repeated call skip unregisterReceiver, which throws for a
		// receiver that is no longer registered.
		wifiManagerIntent?.let {
			requireNotNull(appContext) { `Deobfuscator$sdk$Release`.getString(-12987821595132L) }
				.unregisterReceiver(wifiScanReceiver)
			wifiManagerIntent = null
		}
	}

	// superclass method is overridden to unsubscribe from location updates on [wageringEnd]
	override fun wageringEnd(onDone: () -> Unit, onException: (Exception) -> Unit) {
		unsubscribeLocationUpdates()
		super.wageringEnd(onDone, onException)
	}

	@Throws(XpointSdkException::class, InterruptedException::class)
	fun suitableJurisdictionAreaTC(clientKey: String, clientBrand: String?): XpointSdkApi.JurisdictionAreas? {
		val areas: AtomicReference<XpointSdkApi.JurisdictionAreas?> = AtomicReference()
		val failure: AtomicReference<Exception?> = AtomicReference()
		// Blocks until the thread finishes; an exception thrown inside it reaches the caller here.
		Thread {
			try {
				areas.set(runBlocking { suitableJurisdictionArea(clientKey, clientBrand) })
			} catch (e: Exception) {
				failure.set(e)
			}
		}.also {
			it.start()
			it.join()
		}
		// The original exception is kept as the cause; with no failure, a null result is returned
		// as null.
		failure.get()?.let { throw XpointSdkException(it.toString()).apply { initCause(it) } }
		return areas.get()
	}

}
