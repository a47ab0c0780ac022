/*
 * Stand-in for the attribution service's deep link callback (the service cannot be had here).
 */
package com.appsflyer.deeplink;

public interface DeepLinkListener {

    void onDeepLinking(DeepLinkResult deepLinkResult);
}
