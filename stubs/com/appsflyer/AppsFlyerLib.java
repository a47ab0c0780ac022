/*
 * Stand-in for the AppsFlyer attribution service (it cannot be had here). start() reads the deep
 * link from the intent that launched the activity and answers the deep link subscriber on the
 * main looper; without init's dev key it answers with a developer error. Events are logged.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private DeepLinkListener deepLinkListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean debugLog) {
        Log.i(TAG, "setDebugLog " + debugLog);
    }

    public void setMinTimeBetweenSessions(int seconds) {
        Log.i(TAG, "setMinTimeBetweenSessions " + seconds);
    }

    public void setAppId(String appId) {
        Log.i(TAG, "setAppId " + appId);
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    /**
     * The conversion listener is ignored in this stub; AppsFlyer delivers conversion data to it.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        Log.i(TAG, "init devKey=" + devKey);
        this.devKey = devKey;
        return this;
    }

    public void start(Context context) {
        Uri data = context instanceof Activity ? ((Activity) context).getIntent().getData() : null;
        Log.i(TAG, "start link=" + data);
        DeepLinkResult result = devKey == null
                ? DeepLinkResult.error(DeepLinkResult.Error.DEVELOPER_ERROR)
                : DeepLinkResult.of(data);
        DeepLinkListener listener = deepLinkListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onDeepLinking(result));
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Only logged here, whereas the AppsFlyer SDK records the in-app event and sends it to its
        // servers.
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
    }
}
