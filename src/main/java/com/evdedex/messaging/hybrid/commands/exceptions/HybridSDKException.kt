/*
 * Root of the command exceptions; @JvmOverloads gives Java optional message and cause.
 */
package com.evdedex.messaging.hybrid.commands.exceptions

open class HybridSDKException @JvmOverloads constructor(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
