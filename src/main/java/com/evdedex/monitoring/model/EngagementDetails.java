/*
 * An immutable holder of one context id; an LPEngagementResponse holds a list of them.
 */
package com.evdedex.monitoring.model;

/** One engagement an engagement lookup found, with the context id it was given. */
public class EngagementDetails {

    private final String contextId;

    public EngagementDetails(String contextId) {
        this.contextId = contextId;
    }

    public String getContextId() {
        return contextId;
    }
}
