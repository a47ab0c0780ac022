/*
 * DelegatedCommandCallback wraps non-hybrid failures in it, keeping the original as cause.
 */
package com.evdedex.messaging.hybrid.commands.exceptions

class InternalHybridSDKException(message: String?, cause: Throwable?): HybridSDKException(message, cause)
