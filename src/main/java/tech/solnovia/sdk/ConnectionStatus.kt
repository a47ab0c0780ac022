/*
 * Reduces an SdkState to a coarse connection status; any state not listed in fromState yields
 * null.
 */
package tech.solnovia.sdk

enum class ConnectionStatus {
    CONNECTED,
    ERROR,
    FORBIDDEN;

    companion object Companion {
        fun fromState(state: SdkState): ConnectionStatus? {
            return when (state) {
                SdkState.LOGGED_CONNECTED, SdkState.SLEEP_CONNECTED -> CONNECTED

                SdkState.LOGGED_ERROR, SdkState.SLEEP_ERROR -> ERROR

                // A denied or allowed verdict reports CONNECTED, so fromState never returns
                // FORBIDDEN.
                SdkState.DENIED, SdkState.ALLOWED -> CONNECTED

                else -> null
            }
        }
    }
}
