/*
 * Adapts a CommandCallback to an ICallback<Unit, HybridSDKException>, so the wrapped callback only
 * ever receives HybridSDKException errors.
 */
package com.evdedex.messaging.hybrid.commands.messaging

import com.evdedex.infra.CommandCallback
import com.evdedex.infra.ICallback
import com.evdedex.messaging.hybrid.commands.exceptions.HybridSDKException
import com.evdedex.messaging.hybrid.commands.exceptions.InternalHybridSDKException

class DelegatedCommandCallback(val callback: ICallback<Unit, HybridSDKException>): CommandCallback {
    override fun onSuccess() {
        callback.onSuccess(Unit)
    }

    /**
     * Hybrid exceptions pass through unchanged; anything else, such as an IOException, is wrapped
     * in InternalHybridSDKException with the original as its cause.
     */
    override fun onFailure(throwable: Throwable) {
        if (throwable is HybridSDKException) {
            callback.onError(throwable)
        } else {
            callback.onError(InternalHybridSDKException("Internal error occurred", throwable))
        }
    }
}
