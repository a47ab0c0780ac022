/*
 * Bridges JavaScript calls to EvdeDexHelper. Each method checks the call's data for required keys,
 * copies them into a Bundle and hands it to the helper. initializeLPSDK builds a new helper on
 * every call, which drops the earlier helper's stored brandId and campaign state. The chat methods
 * resolve as soon as the helper has started initialization, and the conversation opens later from
 * SDK callbacks. So a resolved call does not mean a chat is shown. A missing key throws
 * CustomDataException, which the catch blocks turn into a rejection.
 */
package com.app.android.evdeDex;

import android.os.Bundle;
import android.util.Log;

import com.app.android.utils.exceptions.CustomDataException;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Exposed to JavaScript as "EvdeDexPlugin". Every method except initializeLPSDK depends on the
 * helper created there.
 */
@CapacitorPlugin(name = "EvdeDexPlugin")
public class EvdeDexPlugin extends Plugin {

    private static final String TAG = EvdeDexPlugin.class.getSimpleName();
    /**
     * Assigned before its setup call runs, and replaced each time initializeLPSDK passes
     * validation.
     */
    private EvdeDexHelper evdeDexHelper = null;

    @PluginMethod
    public void initializeLPSDK(PluginCall call) {
        try {
            Log.i(TAG, "initializeLPSDK called");
            // Validation comes first, so a missing key rejects before any helper is built and
            // leaves the earlier helper in place.
            Bundle parameters = getEvdeDexInitialParameters(call);
            evdeDexHelper = new EvdeDexHelper(getContext(), getActivity(), getActivity().getPackageName());
            evdeDexHelper.initializeLPMessagingSDK(parameters);
            call.resolve();
        } catch (Exception e) {
            Log.e(TAG, "initializeLPSDK exception " + e.getMessage());
            call.reject(e.getLocalizedMessage(), null, e);
        }
    }

    @PluginMethod
    public void logoutFromLPSDK(PluginCall call) {
        try {

            Log.i(TAG, "logoutFromLPSDK called");

            // Unlike the chat methods, a missing helper resolves rather than rejects.
            if (evdeDexHelper == null) {
                Log.e(TAG, "Please call initializeLPSDK first");
                call.resolve();
                return;
            }

            // An empty bundle is enough, because the helper's logout reads only its stored brandId
            // and appInstallId.
            evdeDexHelper.logoutFromLPSDK(new Bundle());
            call.resolve();
        } catch (Exception e) {
            Log.e(TAG, "initializeLPSDK exception " + e.getMessage());
            call.reject(e.getLocalizedMessage(), null, e);
        }
    }

    @PluginMethod
    public void openUnauthenticatedChatOnLPSDK(PluginCall call) {
        try {
            Log.i(TAG, "openUnauthenticatedChatOnLPSDK called");

            if (evdeDexHelper == null) {
                Log.e(TAG, "Please call initializeLPSDK first");
                call.reject("Please call initializeLPSDK first ");

                return;
            }

            Bundle parameters = getEvdeDexUnauthenticatedParameters(call);
            evdeDexHelper.unAuthenticatedChatOnLPSDK(parameters);
            // Resolves before the SDK initialization and engagement lookup have finished.
            call.resolve();
        } catch (Exception e) {
            Log.e(TAG, "openUnauthenticatedChatOnLPSDK exception " + e.getMessage());
            call.reject(e.getLocalizedMessage(), null, e);
        }
    }

    @PluginMethod
    public void openAuthenticatedChatOnLPSDK(PluginCall call) {
        try {
            Log.i(TAG, "openAuthenticatedChatOnLPSDK called");

            if (evdeDexHelper == null) {
                Log.e(TAG, "Please call initializeLPSDK first");
                call.reject("Please call initializeLPSDK first ");
                return;
            }

            Bundle parameters = getEvdeDexAuthenticatedChat(call);
            evdeDexHelper.authenticatedChatOnLPSDK(parameters);
            // Resolves once initialization has started; the chat opens only after initialize
            // succeeds.
            call.resolve();
        } catch (Exception e) {
            call.reject(e.getLocalizedMessage(), null, e);
        }
    }


    /**
     * The checks run in order, so the first missing key decides the rejection message.
     */
    public Bundle getEvdeDexInitialParameters(PluginCall call) throws CustomDataException {
        Bundle parameter = new Bundle();

        if (!call.getData().has("brandId")) {
            throw new CustomDataException("Must provide an brandId");
        }

        if (!call.getData().has("appInstallId")) {
            throw new CustomDataException("Must provide an appInstallId");
        }

        if (!call.getData().has("enableStructuredContent")) {
            throw new CustomDataException("Must provide an enableStructuredContent");
        }

        if (!call.getData().has("enableVoiceVideoCall")) {
            throw new CustomDataException("Must provide an enableVoiceVideoCall");
        }

        parameter.putString("brandId", call.getData().getString("brandId"));
        parameter.putString("appInstallId", call.getData().getString("appInstallId"));
        parameter.putBoolean("enableStructuredContent", call.getData().getBoolean("enableStructuredContent",false));
        parameter.putBoolean("enableVoiceVideoCall", call.getData().getBoolean("enableVoiceVideoCall", false));

        return parameter;
    }

    /**
     * All six keys are required; campaignId and engagementId are copied as strings and parsed to
     * numbers later by the helper.
     */
    public Bundle getEvdeDexAuthenticatedChat(PluginCall call) throws CustomDataException {
        Bundle parameter = new Bundle();

        if (!call.getData().has("brandId")) {
            throw new CustomDataException("Must provide an brandId");
        }

        if (!call.getData().has("campaignId")) {
            throw new CustomDataException("Must provide an campaignId");
        }
        if (!call.getData().has("engagementId")) {
            throw new CustomDataException("Must provide an engagementId");
        }

        if (!call.getData().has("jwt")) {
            throw new CustomDataException("Must provide an jwt");
        }

        if (!call.getData().has("userId")) {
            throw new CustomDataException("Must provide an userId");
        }

        if (!call.getData().has("welcomeMessage")) {
            throw new CustomDataException("Must provide an welcomeMessage");
        }
        parameter.putString("brandId", call.getData().getString("brandId"));
        parameter.putString("campaignId", call.getData().getString("campaignId"));
        parameter.putString("engagementId", call.getData().getString("engagementId"));
        parameter.putString("jwt", call.getData().getString("jwt"));
        parameter.putString("userId", call.getData().getString("userId"));
        parameter.putString("welcomeMessage", call.getData().getString("welcomeMessage"));

        return parameter;

    }
    /**
     * Four keys are required; the unauthenticated chat needs no jwt or userId.
     */
    public Bundle getEvdeDexUnauthenticatedParameters(PluginCall call) throws CustomDataException {
        Bundle parameter = new Bundle();

        if (!call.getData().has("brandId")) {
            throw new CustomDataException("Must provide an brandId");
        }
        if (!call.getData().has("welcomeMessage")) {
            throw new CustomDataException("Must provide an welcomeMessage");
        }

        if (!call.getData().has("campaignId")) {
            throw new CustomDataException("Must provide an campaignId");
        }

        if (!call.getData().has("engagementId")) {
            throw new CustomDataException("Must provide an engagementId");
        }

        parameter.putString("brandId", call.getData().getString("brandId"));
        parameter.putString("welcomeMessage", call.getData().getString("welcomeMessage"));
        parameter.putString("campaignId", call.getData().getString("campaignId"));
        parameter.putString("engagementId", call.getData().getString("engagementId"));
        return parameter;
    }
}
