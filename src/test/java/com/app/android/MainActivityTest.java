package com.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startRegistersPluginsAndPollsForTheUserEveryTenSeconds() throws Exception {
        Page page = Page.open(null);
        for (String plugin : new String[] {"AppsFlyersPlugin", "GooglePilotPlugin", "LexisNexisPlugin", "GooglePlayIntegrityPlugin"}) {
            assertNotNull(plugin, page.bridge().getPlugin(plugin));
        }
        // The first request goes out at once, before the page listens.
        assertEquals(1, ShadowLog.getLogsForTag("GooglePilotHelper").stream().filter(l -> l.msg.equals("requestGtmUsrFromNative")).count());
        page.listen("GooglePilotPlugin", "RequestGtmUsr");
        page.advance(9_000);
        assertEquals(0, page.replies().size());
        page.advance(1_000);
        List<JSONObject> replies = page.replies();
        assertEquals(1, replies.size());
        assertEquals("addListener", replies.get(0).getString("methodName"));
    }
}
