/*
 * Lists the SDK states, with SLEEP_ states before login and the rest after it, and derives login,
 * activity and connection status from them.
 */
package tech.solnovia.sdk

enum class SdkState {
    SLEEP_CONNECTING,
    SLEEP_CONNECTED,
    SLEEP_ERROR,
    LOGGED_CONNECTING,
    LOGGED_CONNECTED,
    LOGGED_ERROR,
    CHECKING,
    ALLOWED,
    DENIED;

    fun isLoggedIn(): Boolean {
        return this != SLEEP_CONNECTING && this != SLEEP_CONNECTED && this != SLEEP_ERROR
    }

    fun canStartGame(): Boolean {
        return connectionStatus() == ConnectionStatus.CONNECTED
    }

    fun isActive(): Boolean {
        return this == CHECKING || this == ALLOWED
    }

    /**
     * Connecting states give null, and every state from LOGGED_CONNECTED on, including CHECKING,
     * ALLOWED and DENIED, counts as CONNECTED, so canStartGame holds only for those four.
     */
    fun connectionStatus(): ConnectionStatus? {
        return when (this) {
            SLEEP_CONNECTING, SLEEP_CONNECTED, LOGGED_CONNECTING -> null
            SLEEP_ERROR, LOGGED_ERROR -> ConnectionStatus.ERROR
            else -> ConnectionStatus.CONNECTED
        }
    }

    fun isConnectionError(): Boolean = this == SLEEP_ERROR || this == LOGGED_ERROR
}
