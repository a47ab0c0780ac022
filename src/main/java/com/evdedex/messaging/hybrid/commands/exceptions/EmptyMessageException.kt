/*
 * SendMessageHybridSDKCommand passes it to onError when the message text is empty.
 */
package com.evdedex.messaging.hybrid.commands.exceptions

class EmptyMessageException(message: String): HybridSDKException(message)
