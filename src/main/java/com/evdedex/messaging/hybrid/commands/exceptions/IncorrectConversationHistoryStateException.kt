/*
 * Final HybridSDKException subtype with a required message, declared by execute methods.
 */
package com.evdedex.messaging.hybrid.commands.exceptions

class IncorrectConversationHistoryStateException(message: String): HybridSDKException(message)
