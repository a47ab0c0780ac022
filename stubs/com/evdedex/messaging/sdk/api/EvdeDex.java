/*
 * Stand-in for the messaging service (it cannot be had here). initialize and logOut answer on the
 * main looper: initialization fails for a blank brand id and otherwise marks the brand initialized
 * in the controller; log-out succeeds for the brand that is initialized and fails for any other.
 * showConversation records the authentication and view params in the controller and logs them
 * with the brand.
 */
package com.evdedex.messaging.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evdedex.infra.ConversationViewParams;
import com.evdedex.infra.InitEvdeDexProperties;
import com.evdedex.infra.MonitoringInitParams;
import com.evdedex.infra.auth.LPAuthenticationParams;
import com.evdedex.infra.log.LogLevel;
import com.evdedex.messaging.MessagingFactory;
import com.evdedex.messaging.sdk.api.callbacks.LogoutEvdeDexCallback;

public class EvdeDex {

    private static final String TAG = "EvdeDex";

    public static class Logging {

        public static void setSDKLoggingLevel(LogLevel logLevel) {
            Log.i(TAG, "setSDKLoggingLevel " + logLevel);
        }
    }

    public static void initialize(Context context, InitEvdeDexProperties properties) {
        MonitoringInitParams monitoring = properties.getMonitoringInitParams();
        Log.i(TAG, "initialize brand=" + properties.getBrandId() + " app=" + properties.getAppId()
                + " monitoring=" + (monitoring == null ? "off" : "appInstallId " + monitoring.getAppInstallId()));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (properties.getBrandId() == null || properties.getBrandId().trim().isEmpty()) {
                properties.getInitEvdeDexCallBack().onInitFailed(new IllegalArgumentException("No brand id"));
                return;
            }
            MessagingFactory.getInstance().getController().initialized(properties.getBrandId());
            properties.getInitEvdeDexCallBack().onInitSucceed();
        });
    }

    public static void showConversation(Activity activity, LPAuthenticationParams authenticationParams, ConversationViewParams params) {
        MessagingFactory.Controller controller = MessagingFactory.getInstance().getController();
        controller.shown(authenticationParams, params);
        Log.i(TAG, "showConversation brand=" + controller.getBrandId() + " auth=" + authenticationParams.getAuthType()
                + " jwt=" + (authenticationParams.getHostAppJWT() == null ? "none" : "given") + " " + params);
    }

    public static void logOut(Context context, String brandId, String appInstallId, LogoutEvdeDexCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            MessagingFactory.Controller controller = MessagingFactory.getInstance().getController();
            boolean known = controller.isInitialized() && controller.getBrandId().equals(brandId);
            Log.i(TAG, "logOut brand=" + brandId + " appInstallId=" + appInstallId + (known ? " -> logged out" : " -> not initialized for that brand"));
            if (known) {
                controller.loggedOut();
                callback.onLogoutSucceed();
            } else {
                callback.onLogoutFailed();
            }
        });
    }
}
