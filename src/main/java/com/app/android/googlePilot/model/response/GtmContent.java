/*
 * Plain holder of three strings: page URL, hashed email and user id. Its key annotations come from
 * the Gson copy shaded inside Nimbus JOSE, not from com.google.gson. The snake_case names
 * therefore apply only when that same shaded Gson reads or writes the object. @Expose matters only
 * if that Gson is set to exclude unexposed fields.
 */
package com.app.android.googlePilot.model.response;

import com.nimbusds.jose.shaded.gson.annotations.Expose;
import com.nimbusds.jose.shaded.gson.annotations.SerializedName;

public class GtmContent {
    @SerializedName("page_url")
    @Expose
    private String pageUrl;
    @SerializedName("sha256_email_address")
    @Expose
    private String sha256EmailAddress;
    @SerializedName("user_id")
    @Expose
    private String userId;
    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getSha256EmailAddress() {
        return sha256EmailAddress;
    }

    public void setSha256EmailAddress(String sha256EmailAddress) {
        this.sha256EmailAddress = sha256EmailAddress;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
