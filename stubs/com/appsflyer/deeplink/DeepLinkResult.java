/*
 * Stand-in for the attribution service's deep link result (the service cannot be had here).
 */
package com.appsflyer.deeplink;

import android.net.Uri;

public final class DeepLinkResult {

    public enum Status { FOUND, NOT_FOUND, ERROR }

    /**
     * Only DEVELOPER_ERROR exists in this stub; AppsFlyer's Error enum also has others, such as
     * TIMEOUT and NETWORK.
     */
    public enum Error { DEVELOPER_ERROR }

    private final Status status;
    private final Error error;
    private final DeepLink deepLink;

    private DeepLinkResult(Status status, Error error, DeepLink deepLink) {
        this.status = status;
        this.error = error;
        this.deepLink = deepLink;
    }

    /** FOUND when the link carries a deep_link_value, NOT_FOUND otherwise. */
    public static DeepLinkResult of(Uri uri) {
        if (uri == null || uri.isOpaque() || uri.getQueryParameter("deep_link_value") == null) {
            return new DeepLinkResult(Status.NOT_FOUND, null, null);
        }
        return new DeepLinkResult(Status.FOUND, null, new DeepLink(uri));
    }

    public static DeepLinkResult error(Error error) {
        return new DeepLinkResult(Status.ERROR, error, null);
    }

    public Status getStatus() {
        return status;
    }

    public Error getError() {
        return error;
    }

    public DeepLink getDeepLink() {
        return deepLink;
    }
}
