/*
 * Holds three strings read from the "values" object of GtmEventResponse: a URL, an app id and a
 * secret. The fields are package-private, so code in the same package can set them without the
 * setters.
 */
package com.app.android.googlePilot.model.response;

import com.nimbusds.jose.shaded.gson.annotations.Expose;
import com.nimbusds.jose.shaded.gson.annotations.SerializedName;

public class GtmInit {
    @SerializedName("ga4url")
    @Expose
    String ga4url;

    public String getFirebaseAppId() {
        return firebaseAppId;
    }

    public void setFirebaseAppId(String firebaseAppId) {
        this.firebaseAppId = firebaseAppId;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    /**
     * Unlike "ga4url", these JSON keys are camelCase, so the incoming data must use exactly these
     * spellings.
     */
    @SerializedName("firebaseAppId")
    @Expose
    String firebaseAppId;

    @SerializedName("apiSecret")
    @Expose
    String apiSecret;

    public String getGa4url() {
        return ga4url;
    }

    public void setGa4url(String ga4url) {
        this.ga4url = ga4url;
    }
}
