/*
 * Declared by execute methods; takes a required message and no cause.
 */
package com.evdedex.messaging.hybrid.commands.exceptions

class SDKNotLaunchedException(message: String): HybridSDKException(message)
