/*
 * Tests initializeGPISDK. The call resolves first, and a GooglePlayIntegrityTokenResult event then
 * carries a token produced for the request hash passed in.
 */
package com.app.android.playIntegrity;

import static com.app.android.Page.dataOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.android.Page;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayIntegrityPluginTest {

    private static final String PLUGIN = "GooglePlayIntegrityPlugin";

    @Test
    public void initializeResolvesThenSendsATokenForTheHash() throws Exception {
        Page page = Page.open(null);
        String tokens = page.listen(PLUGIN, "GooglePlayIntegrityTokenResult");
        String id = page.call(PLUGIN, "initializeGPISDK", "{\"token\":\"request-hash\"}");
        List<JSONObject> replies = page.replies();
        // The call's own success reply is first in the reply list, ahead of the token event.
        assertEquals(id, replies.get(0).getString("callbackId"));
        assertTrue(replies.get(0).getBoolean("success"));
        String token = dataOf(replies, tokens).get(0).getString("token");
        // The token must be non-empty and must not just contain the hash that was passed in.
        assertFalse(token.isEmpty() || token.contains("request-hash"));
    }

    @Test
    public void initializeWithoutATokenIsRejected() throws Exception {
        Page page = Page.open(null);
        String id = page.call(PLUGIN, "initializeGPISDK", "{}");
        // A missing token key rejects the call, and the message text is pinned exactly as
        // returned.
        assertEquals("Must provide an brandId", dataOf(page.replies(), id).get(0).getString("message"));
    }
}
