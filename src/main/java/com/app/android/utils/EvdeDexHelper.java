/*
 * Drives the EvdeDex SDK in two stages: initEvdeDex starts initialization with the account number
 * and package name, and the success callback then builds authentication, welcome-message and view
 * parameters and shows the conversation on the stored activity. Every value comes from the
 * constructor's Bundle, which is read from again when the callback runs. getCampaignInfo picks a
 * campaign from a nested country-then-language table during that conversation step. A failed init
 * is only logged, so nothing is shown and no error reaches the plugin caller.
 */
package com.app.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.evdedex.infra.CampaignInfo;
import com.evdedex.infra.ConversationViewParams;
import com.evdedex.infra.InitEvdeDexProperties;
import com.evdedex.infra.LPConversationsHistoryStateToDisplay;
import com.evdedex.infra.auth.LPAuthenticationParams;
import com.evdedex.infra.auth.LPAuthenticationType;
import com.evdedex.infra.callbacks.InitEvdeDexCallBack;
import com.evdedex.infra.model.LPWelcomeMessage;
import com.evdedex.messaging.sdk.api.EvdeDex;

public class EvdeDexHelper
{
    private static final String TAG = "EvdeDexHelper";

    /**
     * These fields are kept because the conversation opens later, inside the init callback, after
     * initEvdeDex has already returned.
     */
    private Context context;
    private Activity activity;
    private String packageName;
    private Bundle parameters;

    public EvdeDexHelper( Context context, Bundle parameters, Activity activity,  String packageName )
    {
        this.context = context;
        this.parameters = parameters;
        this.activity = activity;
        this.packageName = packageName;
    }

    /**
     * Returns right after handing the properties to EvdeDex.initialize; openEvdeDexActivity runs
     * only from onInitSucceed, so whether a conversation appears depends on that callback, not on
     * this method returning.
     */
    public void initEvdeDex()
    {

        // Only the account number is read from the Bundle at this point; the other keys are read
        // when the success callback fires.
        InitEvdeDexProperties initEvdeDexProperties = new InitEvdeDexProperties( this.parameters.getString( "evdeDexAccountNumber" ), this.packageName, new InitEvdeDexCallBack()
        {
            @Override
            public void onInitSucceed()
            {
                Log.i( TAG, "onInitSucceed" );

                openEvdeDexActivity();
            }

            @Override
            public void onInitFailed( Exception exception )
            {
                // The failure ends here with a log line: there is no retry and no conversation is
                // opened.
                Log.e( TAG, "onInitFailed " + exception.getMessage() );
            }
        } );

        EvdeDex.initialize( this.context, initEvdeDexProperties );
    }

    /**
     * Runs only after a successful init. Authentication uses the AUTH type, and the caller's jwt
     * is passed to the SDK as the host app JWT.
     */
    private void openEvdeDexActivity()
    {

        LPAuthenticationParams authenticationParams = new LPAuthenticationParams( LPAuthenticationType.AUTH );
        authenticationParams.setHostAppJWT( this.parameters.getString( "jwt" ) );

        // May be null, because getCampaignInfo returns null when its lookup throws, and that null
        // is set on the view params unchanged.
        CampaignInfo campaignInfo = getCampaignInfo();

        // The welcome text comes straight from the caller's welcomeMessage and is configured to
        // appear in every conversation, with 8 items per row.
        LPWelcomeMessage welcomeMessage = new LPWelcomeMessage( this.parameters.getString( "welcomeMessage" ) );
        welcomeMessage.setNumberOfItemsPerRow( 8 );
        welcomeMessage.setMessageFrequency( LPWelcomeMessage.MessageFrequency.EVERY_CONVERSATION );

        // History display is set to ALL before the welcome message and campaign are attached to
        // the same params object.
        ConversationViewParams conversationViewParams = new ConversationViewParams( false ).setHistoryConversationsStateToDisplay( LPConversationsHistoryStateToDisplay.ALL );

        conversationViewParams.setLpWelcomeMessage( welcomeMessage );

        conversationViewParams.setCampaignInfo( campaignInfo )
                              .setReadOnlyMode( false );

        conversationViewParams.setReadOnlyMode( false );

        // The conversation is shown on the activity captured at construction, so that activity
        // must still be usable when init completes.
        EvdeDex.showConversation( this.activity, authenticationParams, conversationViewParams );
    }

    /**
     * Upper-cases countryId, then matches languageISO exactly and case-sensitively, building a
     * CampaignInfo from two long values, the strings "1" and "1", and userId. Each listed country
     * has pt, es and default branches, and unlisted countries use the outer default table.
     * Example: countryId "mx" becomes "MX" and languageISO "es" gives 2440234150 and 2440234550,
     * while languageISO "ES" falls to the MX default pair 2440234950 and 2440235150 because the
     * inner switch does not change case.
     */
    public CampaignInfo getCampaignInfo()
    {
        // Stays null only if something in the try throws, since every switch path assigns a value.
        CampaignInfo campaignInfo = null;

        try
        {
            String countryId = this.parameters.getString( "countryId" );
            String language = this.parameters.getString( "languageISO" );
            String userId = this.parameters.getString( "userId" );

            // Upper-casing makes the country match case-insensitive; a null countryId throws here,
            // and a null languageISO throws in an inner switch, and both are caught below, leaving
            // null as the result.
            switch ( countryId.toUpperCase() )
            {
                // GT's pt and default pairs equal the outer default table's pt and default pairs;
                // only es differs, giving 2440258250 and 2440258450 instead of 2440230450 and
                // 2440230650.
                case "GT": // GUATEMALA
                    switch ( language )
                    {
                        case "pt":
                            campaignInfo = new CampaignInfo( 2440233650L, 2440233850L, "1", "1", userId );
                            break;
                        case "es":
                            campaignInfo = new CampaignInfo( 2440258250L, 2440258450L, "1", "1", userId );
                            break;
                        default:
                            campaignInfo = new CampaignInfo( 2440232750L, 2440232950L, "1", "1", userId );
                    }
                    break;
                case "PA": // PANAMA
                    switch ( language )
                    {
                        case "pt":
                            campaignInfo = new CampaignInfo( 2478484350L, 2478484450L, "1", "1", userId );
                            break;
                        case "es":
                            campaignInfo = new CampaignInfo( 2440260050L, 2440260250L, "1", "1", userId );
                            break;
                        default:
                            campaignInfo = new CampaignInfo( 2478484550L, 2478484650L, "1", "1", userId );
                    }
                    break;
                case "CL": // CHILE
                    switch ( language )
                    {
                        case "pt":
                            campaignInfo = new CampaignInfo( 2688975950L, 2688976050L, "1", "1", userId );
                            break;
                        case "es":
                            campaignInfo = new CampaignInfo( 2688950450L, 2688950550L, "1", "1", userId );
                            break;
                        default:
                            campaignInfo = new CampaignInfo( 2688973450L, 2688973550L, "1", "1", userId );
                    }
                    break;
                // For CA every language, pt, es or any other, yields the same pair 5899826650 and
                // 5899826750.
                case "CA": // CANADA
                    switch ( language )
                    {
                        case "pt":
                            campaignInfo = new CampaignInfo( 5899826650L, 5899826750L, "1", "1", userId );
                            break;
                        case "es":
                            campaignInfo = new CampaignInfo( 5899826650L, 5899826750L, "1", "1", userId );
                            break;
                        default:
                            campaignInfo = new CampaignInfo( 5899826650L, 5899826750L, "1", "1", userId );
                    }
                    break;
                case "SV": // EL SALVADOR || EL_SALVADOR
                    switch ( language )
                    {
                        case "pt":
                            campaignInfo = new CampaignInfo( 2689157950L, 2689158050L, "1", "1", userId );
                            break;
                        case "es":
                            campaignInfo = new CampaignInfo( 2689146450L, 2689146550L, "1", "1", userId );
                            break;
                        default:
                            campaignInfo = new CampaignInfo( 2689148350L, 2689148450L, "1", "1", userId );
                    }
                    break;
                case "HN": // HONDURAS
                    switch ( language )
                    {
                        case "pt":
                            campaignInfo = new CampaignInfo( 2688553750L, 2688553850L, "1", "1", userId );
                            break;
                        case "es":
                            campaignInfo = new CampaignInfo( 2688482350L, 2688482450L, "1", "1", userId );
                            break;
                        default:
                            campaignInfo = new CampaignInfo( 2688482950L, 2688483050L, "1", "1", userId );
                    }
                    break;
                case "NI": // NICARAGUA
                    switch ( language )
                    {
                        case "pt":
                            campaignInfo = new CampaignInfo( 2689173950L, 2689174050L, "1", "1", userId );
                            break;
                        case "es":
                            campaignInfo = new CampaignInfo( 2689172750L, 2689172850L, "1", "1", userId );
                            break;
                        default:
                            campaignInfo = new CampaignInfo( 2689173150L, 2689173250L, "1", "1", userId );
                    }
                    break;
                case "PE" : // PERU
                    switch ( language )
                    {
                        case "pt":
                            campaignInfo = new CampaignInfo( 2478483050L, 2478483150L, "1", "1", userId );
                            break;
                        case "es":
                            campaignInfo = new CampaignInfo( 2440261050L, 2440261450L, "1", "1", userId );
                            break;
                        default:
                            campaignInfo = new CampaignInfo( 2440262150L, 2440262350L, "1", "1", userId );
                    }
                    break;
                case "EC": // ECUADOR
                    switch ( language )
                    {
                        case "pt":
                            campaignInfo = new CampaignInfo( 2478483850L, 2478483950L, "1", "1", userId );
                            break;
                        case "es":
                            campaignInfo = new CampaignInfo( 2440258650L, 2440258950L, "1", "1", userId );
                            break;
                        default:
                            campaignInfo = new CampaignInfo( 2478484050L, 2478484150L, "1", "1", userId );
                    }
                    break;
                case "BR": // BRAZIL
                    switch ( language )
                    {
                        case "pt":
                            campaignInfo = new CampaignInfo( 2440261550L, 2440261950L, "1", "1", userId );
                            break;
                        case "es":
                            campaignInfo = new CampaignInfo( 2478484750L, 2478484850L, "1", "1", userId );
                            break;
                        default:
                            campaignInfo = new CampaignInfo( 2478485250L, 2478485350L, "1", "1", userId );
                    }
                    break;
                case "MX": // MEXICO
                    switch ( language )
                    {
                        case "pt":
                            campaignInfo = new CampaignInfo( 2478482550L, 2478482650L, "1", "1", userId );
                            break;
                        case "es":
                            campaignInfo = new CampaignInfo( 2440234150L, 2440234550L, "1", "1", userId );
                            break;
                        default:
                            campaignInfo = new CampaignInfo( 2440234950L, 2440235150L, "1", "1", userId );
                    }
                    break;
                // DR falls through to DO's table, so either code selects the same campaigns.
                case "DR": // DOMINICAN REPUBLIC
                case "DO": // DOMINICAN_REPUBLIC
                    switch ( language )
                    {
                        case "pt":
                            campaignInfo = new CampaignInfo( 2478482850L, 2478482950L, "1", "1", userId );
                            break;
                        case "es":
                            campaignInfo = new CampaignInfo( 2440235250L, 2440235450L, "1", "1", userId );
                            break;
                        default:
                            campaignInfo = new CampaignInfo( 2440255850L, 2440256450L, "1", "1", userId );
                    }
                    break;
                // Any country code not matched above lands here and still gets a campaign chosen
                // by language.
                default:
                    switch ( language )
                    {
                        case "pt":
                            campaignInfo = new CampaignInfo( 2440233650L, 2440233850L, "1", "1", userId );
                            break;
                        case "es":
                            campaignInfo = new CampaignInfo( 2440230450L, 2440230650L, "1", "1", userId );
                            break;
                        default:
                            campaignInfo = new CampaignInfo( 2440232750L, 2440232950L, "1", "1", userId );
                    }
            }

        }
        catch ( Exception e )
        {
            // The stack trace is printed and nothing is rethrown, so the caller receives null
            // rather than an error.
            e.printStackTrace();
        }

        return campaignInfo;
    }

}
