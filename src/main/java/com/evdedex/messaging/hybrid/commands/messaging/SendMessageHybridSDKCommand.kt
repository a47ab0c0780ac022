/*
 * Sends a text message for the active brand through Messaging and routes the completion to the
 * hybrid callback. State is checked before the empty-message test, so any exception from that
 * check takes precedence over EmptyMessageException.
 */
package com.evdedex.messaging.hybrid.commands.messaging

import com.evdedex.infra.ICallback
import com.evdedex.messaging.Messaging
import com.evdedex.messaging.hybrid.HybridSDKUtils
import com.evdedex.messaging.hybrid.commands.base.HybridSDKCommand
import com.evdedex.messaging.hybrid.commands.exceptions.ConnectionNotReadyException
import com.evdedex.messaging.hybrid.commands.exceptions.EmptyMessageException
import com.evdedex.messaging.hybrid.commands.exceptions.HybridSDKException
import com.evdedex.messaging.hybrid.commands.exceptions.IncorrectConversationHistoryStateException
import com.evdedex.messaging.hybrid.commands.exceptions.SDKNotInitializedException
import com.evdedex.messaging.hybrid.commands.exceptions.SDKNotLaunchedException

class SendMessageHybridSDKCommand(private val message: String): HybridSDKCommand<Unit> {
    @Throws(
        ConnectionNotReadyException::class,
        IncorrectConversationHistoryStateException::class,
        SDKNotInitializedException::class,
        SDKNotLaunchedException::class
    )
    override fun execute(
        messaging: Messaging,
        callback: ICallback<Unit, HybridSDKException>
    ) {
        val state = HybridSDKUtils.requireStateToSendMessage(messaging)
        // The !! throws NullPointerException if the returned state has no active brand id.
        val brandId = state.activeBrandId!!

        // Only the empty string is rejected; a message of a single space passes and is sent.
        if (message.isEmpty()) {
            callback.onError(EmptyMessageException("Sent message shouldn't be empty"))
            return
        }

        // The same brand id fills both of the first two parameters, and DelegatedCommandCallback
        // turns the result into onSuccess(Unit) or onError.
        messaging.sendMessage(brandId, brandId, message, null, DelegatedCommandCallback(callback))
    }
}
