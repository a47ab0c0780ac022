/*
 * Holder for an event message: an event name, the same user, hashed-email and page fields as
 * GtmContent, and a nested GtmInit. Like GtmContent, it uses the annotations of the Gson shaded in
 * Nimbus JOSE, so the JSON keys below take effect only with that Gson.
 */
package com.app.android.googlePilot.model.response;

import com.nimbusds.jose.shaded.gson.annotations.Expose;
import com.nimbusds.jose.shaded.gson.annotations.SerializedName;

public class GtmEventResponse {

    @SerializedName("event")
    @Expose
    private String event;

    @SerializedName("user_id")
    @Expose
    private String userId;

    @SerializedName("sha256_email_address")
    @Expose
    private String sha256EmailAddress;

    @SerializedName("page_url")
    @Expose
    private String pageUrl;

    /**
     * The JSON object under "values" is read into GtmInit. If the key is absent, getGtmInit
     * returns null.
     */
    @SerializedName("values")
    @Expose
    private GtmInit gtmInit;


    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSha256EmailAddress() {
        return sha256EmailAddress;
    }

    public void setSha256EmailAddress(String sha256EmailAddress) {
        this.sha256EmailAddress = sha256EmailAddress;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public GtmInit getGtmInit() {
        return gtmInit;
    }

    public void setGtmInit(GtmInit gtmInit) {
        this.gtmInit = gtmInit;
    }
}
