/*
 * Stand-in for the attribution service's deep link (the service cannot be had here): the link
 * the app was opened with.
 */
package com.appsflyer.deeplink;

import android.net.Uri;

public final class DeepLink {

    private final Uri uri;

    DeepLink(Uri uri) {
        this.uri = uri;
    }

    public String getDeepLinkValue() {
        return uri.getQueryParameter("deep_link_value");
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
