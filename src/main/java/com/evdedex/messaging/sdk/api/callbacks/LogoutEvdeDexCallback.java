/*
 * Two result methods; the failure one carries no cause.
 */
package com.evdedex.messaging.sdk.api.callbacks;

/** The outcome of a log-out from the messaging SDK. */
public interface LogoutEvdeDexCallback {

    void onLogoutSucceed();

    void onLogoutFailed();
}
