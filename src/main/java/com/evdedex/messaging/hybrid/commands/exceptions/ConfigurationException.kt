/*
 * Open subclass of HybridSDKException; message and cause both default to null.
 */
package com.evdedex.messaging.hybrid.commands.exceptions

open class ConfigurationException @JvmOverloads constructor(message: String? = null, cause: Throwable? = null)
    : HybridSDKException(message, cause)
