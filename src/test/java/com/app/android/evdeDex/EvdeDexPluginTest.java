package com.app.android.evdeDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.app.android.Page;
import com.app.android.R;
import com.evdedex.messaging.MessagingFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EvdeDexPluginTest {

    private static final String PLUGIN = "EvdeDexPlugin";
    private static final String INIT = "{\"brandId\":\"brand-9\",\"appInstallId\":\"install-1\",\"enableStructuredContent\":true,\"enableVoiceVideoCall\":false}";
    private static final String AUTH = "{\"brandId\":\"brand-9\",\"campaignId\":\"11\",\"engagementId\":\"22\",\"jwt\":\"eyJ.payload.sig\",\"userId\":\"user-7\",\"welcomeMessage\":\"Hello!\"}";
    private static final String UNAUTH = "{\"brandId\":\"brand-9\",\"welcomeMessage\":\"Hi there\",\"campaignId\":\"33\",\"engagementId\":\"44\"}";
    private static final String INITIALIZED = "initialize brand=brand-9 app=com.app.android monitoring=appInstallId install-1";
    private static final String WELCOME = " 8 per row EVERY_CONVERSATION";

    @Test
    public void initializeSetsTheSdkFlagsAndDebugLogging() throws Exception {
        Page page = Page.open(null);
        assertTrue(reply(page, page.call(PLUGIN, "initializeLPSDK", INIT)).getBoolean("success"));
        assertEquals(List.of(set(R.bool.enable_structured_content, true), set(R.bool.lp_enable_voice_video_call, false),
                set(R.bool.show_feedback, false), set(R.bool.show_yes_no_question, false),
                set(R.bool.show_agent_details_csat, false), set(R.bool.show_csat_thank_you, false)), logs("LPConfig"));
        assertEquals(List.of("setSDKLoggingLevel DEBUG"), logs("EvdeDex"));
    }

    @Test
    public void authenticatedChatIsShownWithTheJwtAndTheCampaign() throws Exception {
        Page page = Page.open(null);
        JSONObject early = reply(page, page.call(PLUGIN, "openAuthenticatedChatOnLPSDK", AUTH));
        assertEquals("Please call initializeLPSDK first ", early.getJSONObject("error").getString("message"));
        assertTrue(logs("EvdeDex").isEmpty());

        page.call(PLUGIN, "initializeLPSDK", INIT);
        assertTrue(reply(page, page.call(PLUGIN, "openAuthenticatedChatOnLPSDK", AUTH)).getBoolean("success"));
        assertEquals(List.of(INITIALIZED, "showConversation brand=brand-9 auth=AUTH jwt=given history=ALL readOnly=false"
                + " campaign=CampaignInfo{campaignId=11, engagementId=22, contextId=, sessionId=, visitorId=user-7}"
                + " welcome=\"Hello!\"" + WELCOME), logs("EvdeDex").subList(1, 3));
        assertEquals("eyJ.payload.sig", MessagingFactory.getInstance().getController()
                .mAccountsController.getLPAuthenticationParams("brand-9").getHostAppJWT());
    }

    @Test
    public void unauthenticatedChatIsShownWithTheEngagementItWasGiven() throws Exception {
        Page page = Page.open(null);
        page.call(PLUGIN, "initializeLPSDK", INIT);
        assertTrue(reply(page, page.call(PLUGIN, "openUnauthenticatedChatOnLPSDK", UNAUTH)).getBoolean("success"));
        Matcher lookup = Pattern.compile("-> (contextId=\\w+) (sessionId=\\w+) (visitorId=\\w+)$").matcher(logs("EvdedexMonitoring").get(0));
        assertTrue(lookup.find());
        assertEquals(List.of(INITIALIZED, "showConversation brand=brand-9 auth=UN_AUTH jwt=none history=ALL readOnly=false"
                + " campaign=CampaignInfo{campaignId=33, engagementId=44, " + lookup.group(1) + ", " + lookup.group(2) + ", " + lookup.group(3) + "}"
                + " welcome=\"Hi there\"" + WELCOME), logs("EvdeDex").subList(1, 3));
    }

    @Test
    public void logoutUsesTheStoredBrandAndInstallId() throws Exception {
        Page page = Page.open(null);
        assertTrue(reply(page, page.call(PLUGIN, "logoutFromLPSDK", "{}")).getBoolean("success"));
        assertTrue(logs("EvdeDex").isEmpty());

        page.call(PLUGIN, "initializeLPSDK", INIT);
        page.call(PLUGIN, "openAuthenticatedChatOnLPSDK", AUTH);
        assertTrue(reply(page, page.call(PLUGIN, "logoutFromLPSDK", "{}")).getBoolean("success"));
        assertTrue(logs("EvdeDex").contains("logOut brand=brand-9 appInstallId=install-1 -> logged out"));
        assertTrue(logs("EvdeDexHelper").contains("logoutFromLPSDK onLogoutSucceed "));
    }

    @Test
    public void eachJobNamesItsFirstMissingKey() throws Exception {
        Page page = Page.open(null);
        assertKeysInOrder(page, "initializeLPSDK", INIT, "brandId", "appInstallId", "enableStructuredContent", "enableVoiceVideoCall");
        page.call(PLUGIN, "initializeLPSDK", INIT);
        assertKeysInOrder(page, "openAuthenticatedChatOnLPSDK", AUTH, "brandId", "campaignId", "engagementId", "jwt", "userId", "welcomeMessage");
        assertKeysInOrder(page, "openUnauthenticatedChatOnLPSDK", UNAUTH, "brandId", "welcomeMessage", "campaignId", "engagementId");
        assertTrue(logs("EvdeDex").stream().noneMatch(l -> l.startsWith("initialize")));
    }

    @Test
    public void idsThatAreNotNumbersGiveNoCampaign() throws Exception {
        Page page = Page.open(null);
        page.call(PLUGIN, "initializeLPSDK", INIT);
        page.call(PLUGIN, "openAuthenticatedChatOnLPSDK", AUTH.replace("\"11\"", "\"spring\""));
        page.call(PLUGIN, "openUnauthenticatedChatOnLPSDK", UNAUTH.replace("\"44\"", "\"4x\""));
        List<String> shown = logs("EvdeDex").stream().filter(l -> l.startsWith("showConversation")).collect(Collectors.toList());
        assertEquals(2, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains("auth=AUTH jwt=given history=ALL readOnly=false campaign=null welcome="));
        assertTrue(shown.get(1), shown.get(1).contains("auth=UN_AUTH jwt=none history=ALL readOnly=false campaign=null welcome="));
        assertTrue(logs("EvdeDexHelper").contains("Error Creating Campaign :: For input string: \"4x\""));
    }

    @Test
    public void aFailingInitializationIsTriedThreeTimesMoreThenGivenUp() {
        Bundle chat = new Bundle();
        chat.putString("brandId", "");
        new EvdeDexHelper(RuntimeEnvironment.getApplication(), null, "com.app.android").authenticatedChatOnLPSDK(chat);
        // Each try answers on the main looper: run more of its tasks than the tries take.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(4, logs("EvdeDexHelper").stream().filter(l -> l.startsWith("authenticatedChatOnLPSDK onInitFailed")).count());
    }

    /** Calls the job with the first 0, 1, … keys of {@code options}: each is rejected for the next key. */
    private static void assertKeysInOrder(Page page, String method, String options, String... keys) throws Exception {
        JSONObject all = new JSONObject(options);
        JSONObject some = new JSONObject();
        for (String key : keys) {
            JSONObject rejected = reply(page, page.call(PLUGIN, method, some.toString()));
            assertEquals(method, "Must provide an " + key, rejected.getJSONObject("error").getString("message"));
            some.put(key, all.get(key));
        }
    }

    private static JSONObject reply(Page page, String callbackId) {
        List<JSONObject> replies = new ArrayList<>();
        for (JSONObject reply : page.replies()) {
            if (reply.optString("callbackId").equals(callbackId)) {
                replies.add(reply);
            }
        }
        assertEquals(1, replies.size());
        return replies.get(0);
    }

    private static String set(int resId, boolean value) {
        return String.format("set 0x%08x %b", resId, value);
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
