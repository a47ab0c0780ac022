/*
 * Classifies a failure as host-related, meaning a TLS handshake failure or a failure to resolve a
 * host name. It does this by searching the exception message for text known from the Darwin,
 * Android and Windows networking stacks. Matching is a case-sensitive substring search on the
 * top-level message only, and causes are not inspected.
 */
package tech.solnovia.sdk

internal fun Throwable.isHostRelatedException(): Boolean {
    val isDarwinException = isDarwinSSLHandshakeException() || isDarwinHostUnknownException()
    val isAndroidException = isAndroidSSLHandshakeException() || isAndroidUnknownHostException()
    val isWindowsException = isWindowsSSLHandshakeException() || isWindowsHostUnknownException()
    return isDarwinException || isAndroidException || isWindowsException
}

/**
 * Each of these checks returns false when the receiver or its message is null.
 */
internal fun Throwable?.isWindowsSSLHandshakeException(): Boolean =
    (this?.message?.contains("SSL peer certificate or SSH remote key was not OK")) ?: false

internal fun Throwable?.isWindowsHostUnknownException(): Boolean =
    (this?.message?.contains("Couldn't resolve host name")) ?: false

internal fun Throwable?.isAndroidSSLHandshakeException(): Boolean =
    (this?.message?.contains("ALERT_HANDSHAKE_FAILURE")) ?: false

internal fun Throwable?.isAndroidUnknownHostException(): Boolean =
    (this?.message?.contains("Unable to resolve host")) ?: false

/**
 * The NSURLErrorDomain marker and the numeric code must both appear in the same message.
 */
internal fun Throwable?.isDarwinSSLHandshakeException(): Boolean =
    (this?.message?.let {
        it.contains("Domain=NSURLErrorDomain") && it.contains("Code=-1200")
    }) ?: false

internal fun Throwable?.isDarwinHostUnknownException(): Boolean =
    (this?.message?.let {
        it.contains("Domain=NSURLErrorDomain") && it.contains("Code=-1003")
    }) ?: false
