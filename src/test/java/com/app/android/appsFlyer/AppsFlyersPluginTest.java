package com.app.android.appsFlyer;

import static com.app.android.Page.dataOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.app.android.Page;
import com.app.android.utils.SessionManagerUtils;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyersPluginTest {

    private static final String PLUGIN = "AppsFlyersPlugin";
    private static final String INIT = "{\"packageName\":\"com.app.android\",\"devKey\":\"dev-key\"}";

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void copy(String text) {
        ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    @Test
    public void initializeSendsTheDeepLinkAndTheCopiedReferrer() throws Exception {
        String copied = "utm_source=web&utm_campaign=spring%20sale&utm_source=other";
        copy(copied);
        Page page = Page.open("https://app.example/open?deep_link_value=promo42");
        String deepLinks = page.listen(PLUGIN, "AppsFlyerDeepLinkResult");
        String conversions = page.listen(PLUGIN, "AppsFlyerConversionData");
        String init = page.call(PLUGIN, "initializeAFSDK", INIT);

        List<JSONObject> replies = page.replies();
        assertTrue(replies.stream().anyMatch(r -> r.optString("callbackId").equals(init) && r.optBoolean("success")));
        JSONObject deepLink = dataOf(replies, deepLinks).get(0);
        assertEquals("promo42", deepLink.getString("deep_link_value"));
        assertEquals(32, deepLink.getString("clientID").length());
        JSONObject conversion = dataOf(replies, conversions).get(0);
        assertEquals("web", conversion.getString("utm_source"));
        assertEquals("spring sale", conversion.getString("utm_campaign"));
        assertEquals(copied, conversion.getString("raw"));
        assertEquals("website-apk", conversion.getString("source"));
    }

    @Test
    public void theReferrerIsHandledOncePerInstallAndOnlyFromTextWithEquals() throws Exception {
        copy("no referrer here");
        Page page = Page.open(null);
        String deepLinks = page.listen(PLUGIN, "AppsFlyerDeepLinkResult");
        String conversions = page.listen(PLUGIN, "AppsFlyerConversionData");
        String init = page.call(PLUGIN, "initializeAFSDK", INIT);
        // Without a link nothing is sent; without "=" the Play referrer is asked, which this device lacks.
        List<JSONObject> first = page.replies();
        assertEquals(1, first.size());
        assertEquals(init, first.get(0).getString("callbackId"));
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerHelper").stream().anyMatch(l -> l.msg.contains("no soportada")));
        assertFalse(SessionManagerUtils.getBoolean(app(), "referrer_handled", false));

        copy("ref=1");
        page.call(PLUGIN, "initializeAFSDK", INIT);
        assertEquals(1, dataOf(page.replies(), conversions).size());
        assertTrue(SessionManagerUtils.getBoolean(app(), "referrer_handled", false));

        copy("ref=2");
        page.call(PLUGIN, "initializeAFSDK", INIT);
        List<JSONObject> replies = page.replies();
        assertTrue(dataOf(replies, conversions).isEmpty());
        assertTrue(dataOf(replies, deepLinks).isEmpty());
    }

    @Test
    public void methodCalledLogsTheEventWithItsValues() throws Exception {
        Page page = Page.open(null);
        String id = page.call(PLUGIN, "methodCalled", "{\"methodName\":\"purchase\",\"values\":{\"amount\":3}}");
        JSONObject reply = page.replies().get(0);
        assertEquals(id, reply.getString("callbackId"));
        assertTrue(reply.getBoolean("success"));
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerLib").stream().anyMatch(l -> l.msg.equals("logEvent purchase {amount=3}")));
    }

    @Test
    public void callsWithoutTheirKeysAreRejectedInKeyOrder() throws Exception {
        Page page = Page.open(null);
        String[][] cases = {
            {"initializeAFSDK", "{}", "Must provide an clientKey"},
            {"initializeAFSDK", "{\"packageName\":\"p\"}", "Must provide an devKey"},
            {"methodCalled", "{\"values\":{}}", "Must provide an clientKey"},
            {"methodCalled", "{\"methodName\":\"m\"}", "Must provide an devKey"},
        };
        for (String[] c : cases) {
            String id = page.call(PLUGIN, c[0], c[1]);
            assertEquals(c[1], c[2], dataOf(page.replies(), id).get(0).getString("message"));
        }
    }
}
