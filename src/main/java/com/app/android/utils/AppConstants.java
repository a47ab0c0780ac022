/*
 * Holds the event names that the plugins pass to notifyListeners, which JavaScript listeners must
 * match exactly, plus network timeout values.
 */
package com.app.android.utils;

public final class AppConstants {

    // hide app constructor
    private AppConstants() { }

    public static final String URL_APPSFLYER_METHOD_LISTENER = "AppsFlyerDeepLinkResult";
    public static final String URL_APPSFLYER_CONVERSION_METHOD_LISTENER = "AppsFlyerConversionData";
    public static final String URL_LEXIS_NEXIS_METHOD_LISTENER = "LexisNexisProfilingResult";

    /**
     * XpointPlugin emits each check status under this name.
     */
    public static final String URL_XPOINT_METHOD_LISTENER = "NewXpointResult";

    /**
     * GooglePlayIntegrityPlugin emits each integrity token under this name.
     */
    public static final String URL_GOOGLE_PLAY_INTEGRITY_METHOD_LISTENER = "GooglePlayIntegrityTokenResult";

    // HTTP timeouts, in seconds.
    public static final long CONNECT_TIMEOUT = 30;
    public static final long READ_TIMEOUT = 30;
    public static final long WRITE_TIMEOUT = 30;
}
