/*
 * Stores the entry-points array as given, so a later change to that array shows through
 * getEntryPoints.
 */
package com.evdedex.monitoring.sdk;

import org.json.JSONArray;

/** What an engagement lookup is made for: the entry points (the page id and attributes are unused here). */
public class MonitoringParams {

    private final JSONArray entryPoints;

    public MonitoringParams(String pageId, JSONArray entryPoints, JSONArray engagementAttributes) {
        this.entryPoints = entryPoints;
    }

    public JSONArray getEntryPoints() {
        return entryPoints;
    }
}
