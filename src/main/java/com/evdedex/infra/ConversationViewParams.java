/*
 * A builder-style holder: the constructor sets only readOnlyMode, and each setter stores one value
 * and returns this so that calls chain, as in new
 * ConversationViewParams(false).setCampaignInfo(info).setReadOnlyMode(true). Fields that are never
 * set stay null, and toString reads them all.
 */
package com.evdedex.infra;

import com.evdedex.infra.model.LPWelcomeMessage;

/** How a conversation is shown: its history, campaign, welcome message and whether it is read-only. */
public class ConversationViewParams {

    /**
     * This is the only field set at construction; setReadOnlyMode can change it later, and the
     * last call wins.
     */
    private boolean readOnlyMode;
    private LPConversationsHistoryStateToDisplay historyConversationsStateToDisplay;
    private LPWelcomeMessage lpWelcomeMessage;
    private CampaignInfo campaignInfo;

    public ConversationViewParams(boolean readOnlyMode) {
        this.readOnlyMode = readOnlyMode;
    }

    public ConversationViewParams setHistoryConversationsStateToDisplay(LPConversationsHistoryStateToDisplay state) {
        this.historyConversationsStateToDisplay = state;
        return this;
    }

    public ConversationViewParams setLpWelcomeMessage(LPWelcomeMessage lpWelcomeMessage) {
        this.lpWelcomeMessage = lpWelcomeMessage;
        return this;
    }

    public ConversationViewParams setCampaignInfo(CampaignInfo campaignInfo) {
        this.campaignInfo = campaignInfo;
        return this;
    }

    public ConversationViewParams setReadOnlyMode(boolean readOnlyMode) {
        this.readOnlyMode = readOnlyMode;
        return this;
    }

    @Override
    public String toString() {
        // Unset fields print as null, e.g. "history=ALL readOnly=false campaign=null
        // welcome=null".
        return "history=" + historyConversationsStateToDisplay + " readOnly=" + readOnlyMode
                + " campaign=" + campaignInfo + " welcome=" + lpWelcomeMessage;
    }
}
