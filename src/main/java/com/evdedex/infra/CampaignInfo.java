/*
 * Holds the ids a conversation is opened with and never changes them; its only behaviour is
 * toString, which ConversationViewParams prints.
 */
package com.evdedex.infra;

/**
 * The campaign and engagement a conversation is opened for, with the ids of the engagement lookup
 * that found them (context, session, visitor) when there was one.
 */
public class CampaignInfo {

    private final long campaignId;
    private final long engagementId;
    private final String contextId;
    private final String sessionId;
    private final String visitorId;
    /**
     * Stays null unless the three-argument constructor set it; toString leaves the jwt part out
     * while it is null.
     */
    private Boolean jwt;

    public CampaignInfo(long campaignId, long engagementId, String contextId, String sessionId, String visitorId) {
        this.campaignId = campaignId;
        this.engagementId = engagementId;
        this.contextId = contextId;
        this.sessionId = sessionId;
        this.visitorId = visitorId;
    }

    public CampaignInfo(long campaignId, long engagementId, Boolean jwt) {
        // The five-argument constructor runs first with null lookup ids; jwt is then set on top.
        this(campaignId, engagementId, null, null, null);
        this.jwt = jwt;
    }

    @Override
    public String toString() {
        // For example, new CampaignInfo(3, 7, true) prints CampaignInfo{campaignId=3,
        // engagementId=7, contextId=null, sessionId=null, visitorId=null, jwt=true}.
        return "CampaignInfo{campaignId=" + campaignId + ", engagementId=" + engagementId + ", contextId=" + contextId
                + ", sessionId=" + sessionId + ", visitorId=" + visitorId + (jwt == null ? "" : ", jwt=" + jwt) + "}";
    }
}
