/*
 * Checks the plugin's initializeLNSDK bridge method: valid calls emit LexisNexisProfilingResult
 * events carrying a session, and missing configuration keys reject the call with a message.
 */
package com.app.android.lexisNexis;

import static com.app.android.Page.dataOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.app.android.Page;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LexisNexisPluginTest {

    private static final String PLUGIN = "LexisNexisPlugin";

    @Test
    public void initializeSendsTheProfilingSession() throws Exception {
        Page page = Page.open(null);
        String results = page.listen(PLUGIN, "LexisNexisProfilingResult");
        page.call(PLUGIN, "initializeLNSDK", "{\"orgId\":\"org1\",\"fpServer\":\"fp.example\"}");
        // A second identical call must start a new profiling session, so the two events carry
        // different session values.
        page.call(PLUGIN, "initializeLNSDK", "{\"orgId\":\"org1\",\"fpServer\":\"fp.example\"}");
        List<JSONObject> sessions = dataOf(page.replies(), results);
        assertEquals(2, sessions.size());
        assertNotEquals(sessions.get(0).getString("session"), sessions.get(1).getString("session"));
    }

    @Test
    public void initializeWithoutItsKeysIsRejectedInKeyOrder() throws Exception {
        Page page = Page.open(null);
        // Keys are checked orgId first. An empty object reports orgId, and the missing fpServer is
        // reported only once orgId is present.
        String id = page.call(PLUGIN, "initializeLNSDK", "{}");
        assertEquals("Must provide an orgId", dataOf(page.replies(), id).get(0).getString("message"));
        id = page.call(PLUGIN, "initializeLNSDK", "{\"orgId\":\"org1\"}");
        assertEquals("Must provide an fpServer", dataOf(page.replies(), id).get(0).getString("message"));
    }
}
