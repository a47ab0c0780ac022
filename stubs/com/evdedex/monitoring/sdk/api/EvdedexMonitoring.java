/*
 * Stand-in for the messaging service's engagement lookup (it cannot be had here). It answers on the
 * main looper with one engagement per identity asked for, each with a context id it assigns, and
 * with the session and visitor ids it assigns to that lookup.
 */
package com.evdedex.monitoring.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evdedex.monitoring.model.EngagementDetails;
import com.evdedex.monitoring.model.LPMonitoringIdentity;
import com.evdedex.monitoring.sdk.MonitoringParams;
import com.evdedex.monitoring.sdk.callbacks.EngagementCallback;
import com.evdedex.monitoring.sdk.responses.LPEngagementResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EvdedexMonitoring {

    public static void getEngagement(Context context, List<LPMonitoringIdentity> identities, MonitoringParams params, EngagementCallback callback) {
        List<EngagementDetails> engagements = new ArrayList<>();
        for (LPMonitoringIdentity identity : identities) {
            engagements.add(new EngagementDetails(newId()));
        }
        LPEngagementResponse response = new LPEngagementResponse(engagements, newId(), newId());
        Log.i("EvdedexMonitoring", "getEngagement entryPoints=" + params.getEntryPoints() + " -> "
                + (engagements.isEmpty() ? "none" : "contextId=" + engagements.get(0).getContextId())
                + " sessionId=" + response.getSessionId() + " visitorId=" + response.getVisitorId());
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(response));
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
