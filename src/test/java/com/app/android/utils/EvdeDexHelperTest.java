/*
 * Tests EvdeDexHelper, which reads account, jwt, user, country and language from a Bundle.
 * initEvdeDex logs an initialize line and then a showConversation line under the EvdeDex tag.
 * getCampaignInfo chooses the campaign ids from the country first and falls back to the language.
 */
package com.app.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.app.android.Page;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EvdeDexHelperTest {

    @Test
    public void initShowsTheConversationWithTheCountrysCampaign() {
        Page page = Page.open(null);
        new EvdeDexHelper(page.activity, parameters("br", "pt"), page.activity, "com.app.android").initEvdeDex();
        // Runs pending looper work so both SDK calls are logged before the comparison.
        page.settle();
        // The jwt shows only as "given", the welcome text comes from the bundle, and the br/pt
        // pair selects the campaign ids shown.
        assertEquals(List.of("initialize brand=acct-1 app=com.app.android monitoring=off",
                "showConversation brand=acct-1 auth=AUTH jwt=given history=ALL readOnly=false campaign="
                        + campaign(2440261550L, 2440261950L) + " welcome=\"Hola\" 8 per row EVERY_CONVERSATION"),
                ShadowLog.getLogsForTag("EvdeDex").stream().map(l -> l.msg).collect(Collectors.toList()));
    }

    @Test
    public void campaignFollowsCountryThenLanguage() {
        // Upper-case BR/PT gives a different pair from the lower-case br/pt used in the init test.
        assertEquals(campaign(2478485250L, 2478485350L), campaignFor("BR", "PT"));
        // The unknown country ZZ falls back to the pair for language es.
        assertEquals(campaign(2440230450L, 2440230650L), campaignFor("ZZ", "es"));
        assertEquals(campaign(2440235250L, 2440235450L), campaignFor("DR", "es"));
        // DR and lower-case do resolve to the same pair.
        assertEquals(campaign(2440235250L, 2440235450L), campaignFor("do", "es"));
        // A null country yields null even though es alone maps to a pair, so the language fallback
        // needs some country value.
        assertNull(new EvdeDexHelper(null, parameters(null, "es"), null, "com.app.android").getCampaignInfo());
    }

    private static String campaignFor(String countryId, String language) {
        return String.valueOf(new EvdeDexHelper(null, parameters(countryId, language), null, "com.app.android").getCampaignInfo());
    }

    /**
     * contextId and sessionId are always 1, and visitorId is the bundle's userId.
     */
    private static String campaign(long campaignId, long engagementId) {
        return "CampaignInfo{campaignId=" + campaignId + ", engagementId=" + engagementId + ", contextId=1, sessionId=1, visitorId=user-7}";
    }

    private static Bundle parameters(String countryId, String language) {
        Bundle parameters = new Bundle();
        parameters.putString("evdeDexAccountNumber", "acct-1");
        parameters.putString("jwt", "eyJ.payload.sig");
        parameters.putString("userId", "user-7");
        parameters.putString("countryId", countryId);
        parameters.putString("languageISO", language);
        parameters.putString("welcomeMessage", "Hola");
        return parameters;
    }
}
