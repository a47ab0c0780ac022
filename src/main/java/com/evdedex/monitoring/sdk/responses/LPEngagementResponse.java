/*
 * An immutable holder of a lookup's result: the list, the session id and the visitor id are set
 * once and returned as given, so callers share the same list object. The session and visitor ids,
 * together with a context id from the list, match what CampaignInfo's five-argument constructor
 * takes.
 */
package com.evdedex.monitoring.sdk.responses;

import com.evdedex.monitoring.model.EngagementDetails;

import java.util.List;

/** What an engagement lookup found, and the session and visitor ids it gave. */
public class LPEngagementResponse {

    private final List<EngagementDetails> engagementDetailsList;
    private final String sessionId;
    private final String visitorId;

    public LPEngagementResponse(List<EngagementDetails> engagementDetailsList, String sessionId, String visitorId) {
        this.engagementDetailsList = engagementDetailsList;
        this.sessionId = sessionId;
        this.visitorId = visitorId;
    }

    public List<EngagementDetails> getEngagementDetailsList() {
        return engagementDetailsList;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getVisitorId() {
        return visitorId;
    }
}
