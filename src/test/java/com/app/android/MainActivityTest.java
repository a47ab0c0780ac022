package com.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startRegistersPluginsAndPollsForTheUserEveryTenSeconds() throws Exception {
        Page page = Page.open(null);
        for (String plugin : new String[] {"AppsFlyersPlugin", "GooglePilotPlugin", "LexisNexisPlugin", "GooglePlayIntegrityPlugin"}) {
            assertNotNull(plugin, page.bridge().getPlugin(plugin));
        }
        page.listen("GooglePilotPlugin", "RequestGtmUsr");
        page.advance(9_000);
        assertEquals(0, page.replies().size());
        page.advance(1_000);
        List<JSONObject> replies = page.replies();
        assertEquals(1, replies.size());
        assertEquals("addListener", replies.get(0).getString("methodName"));
    }
}
