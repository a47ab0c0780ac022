/*
 * Drives the chat SDK for the plugin. A setup call stores config flags and monitoring params. A
 * chat call then runs EvdeDex.initialize, and its success callback leads to showConversation. The
 * unauthenticated path first asks monitoring for an engagement and builds a CampaignInfo from the
 * bundle's campaign and engagement ids plus the response's context, session and visitor ids. The
 * authenticated path skips monitoring and builds its CampaignInfo from the bundle alone. Both
 * paths share one initRetries counter that re-runs a failed initialize. Results arrive through SDK
 * callbacks, so the public methods return before any conversation is shown.
 */
package com.app.android.evdeDex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.app.android.R;
import com.evdedex.infra.CampaignInfo;
import com.evdedex.infra.ConversationViewParams;
import com.evdedex.infra.InitEvdeDexProperties;
import com.evdedex.infra.LPConversationsHistoryStateToDisplay;
import com.evdedex.infra.MonitoringInitParams;
import com.evdedex.infra.auth.LPAuthenticationParams;
import com.evdedex.infra.auth.LPAuthenticationType;
import com.evdedex.infra.callbacks.InitEvdeDexCallBack;
import com.evdedex.infra.log.LogLevel;
import com.evdedex.infra.model.LPWelcomeMessage;
import com.evdedex.messaging.sdk.api.LPConfig;
import com.evdedex.messaging.sdk.api.EvdeDex;
import com.evdedex.messaging.sdk.api.callbacks.LogoutEvdeDexCallback;
import com.evdedex.monitoring.model.EngagementDetails;
import com.evdedex.monitoring.model.LPMonitoringIdentity;
import com.evdedex.monitoring.sdk.MonitoringParams;
import com.evdedex.monitoring.sdk.api.EvdedexMonitoring;
import com.evdedex.monitoring.sdk.callbacks.EngagementCallback;
import com.evdedex.monitoring.sdk.callbacks.MonitoringErrorType;
import com.evdedex.monitoring.sdk.responses.LPEngagementResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Wraps EvdeDex messaging and monitoring with state kept across calls. initializeLPMessagingSDK
 * must run first to set appInstallId and monitoringParams. The chat methods set brandId, which
 * logout then reuses.
 */
public class EvdeDexHelper {

    private static final String TAG = EvdeDexHelper.class.getSimpleName();
    /** How many times in a row a failed SDK initialization is tried again before the chat is dropped. */
    private static final int INIT_RETRIES = 3;

    private Context context;
    private Activity activity;
    /**
     * Passed to InitEvdeDexProperties with brandId on every initialize call.
     */
    private String packageName;

    /**
     * Stays empty until a chat method runs, so a logout before any chat sends an empty brandId.
     */
    String brandId = "";
    /**
     * Set only by initializeLPMessagingSDK; it feeds both monitoringParams and logout.
     */
    String appInstallId = "";

    /**
     * Null until initializeLPMessagingSDK runs; it is handed to every EvdeDex.initialize call.
     */
    MonitoringInitParams monitoringParams;

    /**
     * These five ids are overwritten on each engagement lookup that returns at least one
     * engagement, so they hold the last successful lookup's values.
     */
    String currentCampaignId = "";
    String currentEngagementId = "";
    String currentEngagementContextId = "";
    String currentSessionId = "";
    String currentVisitorId = "";

    /**
     * Built in the engagement callback; null when the bundle's ids don't parse as numbers.
     */
    CampaignInfo campaign;

    /**
     * One counter for both chat methods, counting consecutive failed initialize calls.
     */
    private int initRetries = 0;

    /**
     * Only stores its arguments; no SDK work happens until the setup and chat methods are called.
     */
    public EvdeDexHelper(Context context, Activity activity, String packageName) {
        this.context = context;
        this.activity = activity;
        this.packageName = packageName;
    }

    /**
     * Only applies the LPConfig flags and builds monitoringParams. EvdeDex.initialize runs
     * later, in the chat methods. A missing boolean key reads as false.
     */
    public  void initializeLPMessagingSDK(Bundle parameters){

        LPConfig.set(R.bool.enable_structured_content, parameters.getBoolean("enableStructuredContent"));
        LPConfig.set(R.bool.lp_enable_voice_video_call, parameters.getBoolean("enableVoiceVideoCall"));
        // These four feedback and satisfaction screens are switched off whatever the caller
        // passes.
        LPConfig.set(R.bool.show_feedback, false);
        LPConfig.set(R.bool.show_yes_no_question, false);
        LPConfig.set(R.bool.show_agent_details_csat, false);
        LPConfig.set(R.bool.show_csat_thank_you, false);

        // Logging is set to debug on every setup call.
        EvdeDex.Logging.setSDKLoggingLevel(LogLevel.DEBUG);

        // A bundle without appInstallId yields null here, and that null goes into the monitoring
        // params.
        this.appInstallId = parameters.getString("appInstallId");
        this.monitoringParams = new MonitoringInitParams(appInstallId);

    }

    /**
     * Looks up an engagement for one default identity. When at least one engagement comes back, it
     * records the ids, builds campaign and opens the chat whose kind follows authenticated. When
     * nothing is found or the lookup fails, it only logs and no chat opens.
     */
    public  void  initMonitoringIdentity( Bundle parameters,Boolean authenticated) {
        try {
            // Entry points passed to the engagement lookup
            JSONArray engagementAttribute = new JSONArray("[\"http://api-a.example\",\"http://api-b.example\",\"http://app.example\"]");

            // Only the entry points are set; the other two parameters are left null.
            MonitoringParams params = new MonitoringParams(null, engagementAttribute, null);

            // A default-constructed identity, so the list sent to getEngagement holds exactly one
            // entry.
            LPMonitoringIdentity monitoringIdentity = new LPMonitoringIdentity();
            List<LPMonitoringIdentity> monitoringIdentities = new ArrayList<>();
            monitoringIdentities.add(monitoringIdentity);

            EvdedexMonitoring.getEngagement(
                    context,
                    monitoringIdentities,
                    params,
                    new EngagementCallback() {
                        @Override
                        public void onSuccess(LPEngagementResponse result) {
                            // A null list and an empty list both go to the else branch.
                            List<EngagementDetails> resultList = result.getEngagementDetailsList();
                            if (resultList != null && !resultList.isEmpty()) {
                                // Only the first engagement is used; any others are ignored.
                                EngagementDetails currentEngagement = resultList.get(0);


                               // Campaign and engagement ids come from the caller's bundle, not
                               // the response; context, session and visitor ids come from the
                               // response.
                               currentCampaignId = parameters.getString("campaignId");
                               currentEngagementId = parameters.getString("engagementId");
                               currentEngagementContextId = currentEngagement.getContextId();
                               currentSessionId = result.getSessionId();
                               currentVisitorId = result.getVisitorId();

                                // Example: campaignId "123" and engagementId "45" become 123L and
                                // 45L; "12a" throws NumberFormatException and lands in the catch.
                                try
                                {
                                    // Long.valueOf throws on a null or non-numeric id. The catch
                                    // then clears the campaign, so no earlier lookup's is used.
                                    campaign  = new CampaignInfo(Long.valueOf(currentCampaignId), Long.valueOf(currentEngagementId), currentEngagementContextId, currentSessionId, currentVisitorId);

                                    Log.d(TAG, "Campaign :: " + campaign);

                                } catch (Exception e) {
                                    Log.d(TAG, "Error Creating Campaign :: " + e.getLocalizedMessage());
                                    campaign = null;

                                }



                               // campaign may be null here: openAuthenticatedChat then rebuilds it
                               // from the bundle, while openUnAuthenticatedChat passes the null
                               // on.
                               if(authenticated){
                                   openAuthenticatedChat(parameters,campaign);
                               }else {
                                   openUnAuthenticatedChat(parameters,campaign);
                               }



                            } else {
                                    Log.d(TAG,"No Engagement found");

                            }
                        }

                        @Override
                        public void onError(MonitoringErrorType error, Exception e) {
                            // The error is only logged; nothing is retried and no chat opens.
                            Log.d(TAG,"Error Getting Engagement :: " + e.getLocalizedMessage());

                        }
                    }
            );

        } catch (Exception e) {
            // Catches failures while building the request, such as JSON parsing.
            e.printStackTrace();

        }
    }

    /**
     * The bundle is not read; brandId and appInstallId come from the stored fields, and the
     * outcome is only logged.
     */
    public void logoutFromLPSDK(Bundle parameters) {
        EvdeDex.logOut(context, brandId, appInstallId , new LogoutEvdeDexCallback() {
            @Override
            public void onLogoutSucceed() {
                Log.i(TAG,"logoutFromLPSDK onLogoutSucceed ");
            }
            @Override
            public void onLogoutFailed() {
                Log.i(TAG,"logoutFromLPSDK onLogoutFailed ");
            }

        });
    }

    /**
     * Sets brandId before initializing so logout can use it. On success it runs the monitoring
     * lookup, which opens the chat.
     */
    public void unAuthenticatedChatOnLPSDK(Bundle parameters){
        brandId = parameters.getString("brandId");
        EvdeDex.initialize(context, new InitEvdeDexProperties(brandId, packageName,monitoringParams ,new InitEvdeDexCallBack() {
            @Override
            public void onInitSucceed() {
                Log.i(TAG,"unAuthenticatedChatOnLPSDK onInitSucceed ");
                // Reset so a later run of failures gets the full number of retries.
                initRetries = 0;
                initMonitoringIdentity(parameters, false);
            }

            @Override
            public void onInitFailed(Exception e) {
                Log.i(TAG,"unAuthenticatedChatOnLPSDK onInitFailed ");
                // Retries the initialization up to INIT_RETRIES times, then gives the chat up
                if (initRetries++ < INIT_RETRIES) {
                    // Each retry reuses the same bundle and sets brandId again.
                    unAuthenticatedChatOnLPSDK(parameters);
                } else {
                    // Reset so the next chat request starts a fresh count.
                    initRetries = 0;
                }
            }
        }));

    }

    /**
     * Skips the monitoring lookup and passes a null campaign, so openAuthenticatedChat builds one
     * from the bundle.
     */
    public void authenticatedChatOnLPSDK(Bundle parameters){
        brandId = parameters.getString("brandId");
        EvdeDex.initialize(context, new InitEvdeDexProperties(brandId, packageName,monitoringParams ,new InitEvdeDexCallBack() {
            @Override
            public void onInitSucceed() {
                Log.i(TAG,"authenticatedChatOnLPSDK onInitSucceed ");
                initRetries = 0;
                openAuthenticatedChat(parameters, null);
            }

            @Override
            public void onInitFailed(Exception e) {
                Log.i(TAG,"authenticatedChatOnLPSDK onInitFailed ");
                // Retries the initialization up to INIT_RETRIES times, then gives the chat up
                if (initRetries++ < INIT_RETRIES) {
                    authenticatedChatOnLPSDK(parameters);
                } else {
                    initRetries = 0;
                }
            }
        }));

    }

    /**
     * Long.parseLong throws on a null or non-numeric id; the catch prints the trace and the method
     * returns null.
     */
    public CampaignInfo  getCampaignUnInfo(Bundle parameters) {
        try {
            Boolean isJwt = false;

            String campaignId = parameters.getString("campaignId");
            String engagementId = parameters.getString("engagementId");


            return new CampaignInfo(Long.parseLong(campaignId), Long.parseLong(engagementId), isJwt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public CampaignInfo  getCampaignInfo(Bundle parameters) {
        try {
            // An absent userId becomes an empty string rather than null.
            String userId = "";

            if(parameters.getString("userId") != null){
                userId = parameters.getString("userId");
            }

            String campaignId = parameters.getString("campaignId");
            String engagementId = parameters.getString("engagementId");


            // userId fills the slot that initMonitoringIdentity fills with the visitor id, and
            // context and session are empty. Example: campaignId "7", engagementId "9", userId
            // "u1" give CampaignInfo(7, 9, "", "", "u1").
            return new CampaignInfo (Long.parseLong(campaignId), Long.parseLong(engagementId), "", "", userId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void openAuthenticatedChat(Bundle parameters, CampaignInfo campaignInfo) {
        LPAuthenticationParams authenticationParams = new LPAuthenticationParams(LPAuthenticationType.AUTH);
        authenticationParams.setHostAppJWT(parameters.getString("jwt"));
        // Falls back to the bundle when no campaign was passed; the result is still null if the
        // ids don't parse.
        CampaignInfo campaign = (campaignInfo == null) ? getCampaignInfo(parameters): campaignInfo;
        LPWelcomeMessage lpWelcomeMessage = new LPWelcomeMessage(parameters.getString("welcomeMessage"));
        // Eight items per row, and the welcome message is shown at the start of every
        // conversation.
        lpWelcomeMessage.setNumberOfItemsPerRow(8);
        lpWelcomeMessage.setMessageFrequency(LPWelcomeMessage.MessageFrequency.EVERY_CONVERSATION);
        final ConversationViewParams conversationViewParams = new ConversationViewParams(false)
                .setHistoryConversationsStateToDisplay(LPConversationsHistoryStateToDisplay.ALL);
        conversationViewParams.setLpWelcomeMessage(lpWelcomeMessage);
        conversationViewParams.setCampaignInfo(campaign).setReadOnlyMode(false);
        conversationViewParams.setReadOnlyMode(false);
        // Needs the activity given to the constructor to host the conversation.
        EvdeDex.showConversation(activity, authenticationParams, conversationViewParams);
    }

    private void openUnAuthenticatedChat(Bundle parameters , CampaignInfo campaignInfo) {
        // No JWT is set on the unauthenticated path.
        LPAuthenticationParams authenticationParams = new LPAuthenticationParams(LPAuthenticationType.UN_AUTH);
        LPWelcomeMessage lpWelcomeMessage = new LPWelcomeMessage(parameters.getString("welcomeMessage"));
        lpWelcomeMessage.setNumberOfItemsPerRow(8);
        lpWelcomeMessage.setMessageFrequency(LPWelcomeMessage.MessageFrequency.EVERY_CONVERSATION);
        ConversationViewParams conversationViewParams = new ConversationViewParams(false);
        conversationViewParams.setLpWelcomeMessage(lpWelcomeMessage);
        // Passed as it is, possibly null; unlike the authenticated path, there is no fallback to
        // the bundle.
        conversationViewParams.setCampaignInfo(campaignInfo);
        conversationViewParams.setHistoryConversationsStateToDisplay(LPConversationsHistoryStateToDisplay.ALL);
        conversationViewParams.setReadOnlyMode(false);
        EvdeDex.showConversation(activity, authenticationParams, conversationViewParams);
    }
}
