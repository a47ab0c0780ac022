/*
 * Defines a command that runs against a Messaging instance and reports a result of type T, or a
 * HybridSDKException, through an ICallback. The @Throws list lets Java callers catch these
 * exceptions directly from execute, apart from errors passed to the callback.
 */
package com.evdedex.messaging.hybrid.commands.base

import com.evdedex.infra.ICallback
import com.evdedex.infra.messaging_ui.hybrid.exceptions.FileSharingNotSupportedException
import com.evdedex.infra.messaging_ui.hybrid.exceptions.PhotoSharingNotSupportedException
import com.evdedex.infra.messaging_ui.hybrid.exceptions.PhotoSharingSiteSettingsNotSupportedException
import com.evdedex.messaging.Messaging
import com.evdedex.messaging.hybrid.commands.exceptions.ConnectionNotReadyException
import com.evdedex.messaging.hybrid.commands.exceptions.HybridSDKException
import com.evdedex.messaging.hybrid.commands.exceptions.IncorrectConversationHistoryStateException
import com.evdedex.messaging.hybrid.commands.exceptions.SDKNotInitializedException
import com.evdedex.messaging.hybrid.commands.exceptions.SDKNotLaunchedException

interface HybridSDKCommand<T> {
    @Throws(
        FileSharingNotSupportedException::class,
        PhotoSharingNotSupportedException::class,
        PhotoSharingSiteSettingsNotSupportedException::class,
        ConnectionNotReadyException::class,
        IncorrectConversationHistoryStateException::class,
        SDKNotInitializedException::class,
        SDKNotLaunchedException::class
    )
    /**
     * Implementations report their outcome through callback, but any declared exception may be
     * thrown before callback is called at all.
     */
    fun execute(messaging: Messaging, callback: ICallback<T, HybridSDKException>)
}
