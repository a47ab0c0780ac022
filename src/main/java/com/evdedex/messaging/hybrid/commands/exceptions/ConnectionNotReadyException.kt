/*
 * Declared by execute methods; needs a message and has no cause.
 */
package com.evdedex.messaging.hybrid.commands.exceptions

class ConnectionNotReadyException(message: String): HybridSDKException(message)
