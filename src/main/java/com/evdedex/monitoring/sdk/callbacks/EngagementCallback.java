/*
 * The success method receives the lookup's response; the error method carries a
 * MonitoringErrorType and the exception.
 */
package com.evdedex.monitoring.sdk.callbacks;

import com.evdedex.monitoring.sdk.responses.LPEngagementResponse;

/** The outcome of an engagement lookup. */
public interface EngagementCallback {

    void onSuccess(LPEngagementResponse result);

    void onError(MonitoringErrorType error, Exception e);
}
