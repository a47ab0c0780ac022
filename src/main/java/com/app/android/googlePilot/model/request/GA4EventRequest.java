/*
 * Request body that Gson turns into JSON with snake_case keys: one client identity plus a list of
 * named events, each with a free-form parameter map.
 */
package com.app.android.googlePilot.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class GA4EventRequest {
    @SerializedName("app_instance_id")
    private String appInstanceId;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("events")
    private List<Event> events;

    @SerializedName("non_personalized_ads")
    private boolean nonPersonalizedAds;

    /**
     * The clientId argument is written out as "app_instance_id". Null strings or a null list are
     * left out of the JSON by default Gson, while the boolean is always written.
     */
    public GA4EventRequest(String clientId, String userId, List<Event> events, boolean nonPersonalizedAds) {
        this.appInstanceId = clientId;
        this.userId = userId;
        this.events = events;
        this.nonPersonalizedAds = nonPersonalizedAds;
    }

    public static class Event {
        @SerializedName("name")
        private String name;

        @SerializedName("params")
        private Map<String, Object> params;

        /**
         * Gson writes each parameter value by its runtime type, so nested maps and lists become
         * nested JSON objects and arrays.
         */
        public Event(String eventType, Map<String, Object> eventValues) {
            this.name = eventType;
            this.params = eventValues;
        }
    }
}
