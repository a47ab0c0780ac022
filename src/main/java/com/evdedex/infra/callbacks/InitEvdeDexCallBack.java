/*
 * Two result methods; the failure one carries the exception that stopped initialization.
 */
package com.evdedex.infra.callbacks;

/** The outcome of the messaging SDK's initialization. */
public interface InitEvdeDexCallBack {

    void onInitSucceed();

    void onInitFailed(Exception e);
}
