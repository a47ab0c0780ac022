/*
 * Runs XPointPlugin against an in-process XpointServer whose URL is set as a system property
 * before the page opens. Tests grant or withhold location permission through the Robolectric
 * shadow, feed location fixes with page.location, and wait for NewXpointResult events with
 * page.await. The @After hook stops any session and closes the server. stopBeforeSetupIsRejected
 * nulls page so that hook skips its stop call.
 */
package com.app.android.xpoint;

import static com.app.android.Page.dataOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.app.android.Page;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import tech.solnovia.sdk.EnvironmentType;
import tech.solnovia.server.XpointServer;

@RunWith(RobolectricTestRunner.class)
public class XpointPluginTest {

    private static final String PLUGIN = "XPointPlugin";
    private static final String SETUP = "{\"clientKey\":\"client-1\",\"userId\":\"user-7\",\"sessionId\":\"s-1\"}";

    private XpointServer server;
    private Page page;

    private void start(boolean synchronousChecks) {
        // synchronousChecks is the only argument that differs between tests;
        // aDenyWith4000RestartsTheSession passes false.
        server = new XpointServer(new XpointServer.Area("area-1", "Area 1", 40.7128, -74.0060, 25_000), 1, synchronousChecks, 0);
        // Set before Page.open so the page is created with this server's URL already in place.
        System.setProperty(EnvironmentType.ROUTING_SERVICE_URL_PROPERTY, server.getUrl());
        page = Page.open(null);
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stop() {
        if (page != null) {
            page.call(PLUGIN, "stopXPoint", "{}");
        }
        server.close();
    }

    @Test
    public void setupSendsEachCheckResultUntilStopped() throws Exception {
        start(true);
        grantLocation();
        String results = page.listen(PLUGIN, "NewXpointResult");
        String setup = page.call(PLUGIN, "setupXPoint", SETUP);
        assertTrue(page.replies().stream().anyMatch(r -> r.optString("callbackId").equals(setup) && r.optBoolean("success")));
        // A fix close to the single area's centre.
        page.location(40.7130, -74.0050);

        // Runs the looper for up to 20 seconds until two results arrive. Each must be ALLOWED with
        // error -1, and the two requestIds must differ.
        List<JSONObject> allowed = dataOf(page.await(20_000, r -> dataOf(r, results).size() >= 2), results);
        assertEquals(2, allowed.size());
        for (JSONObject result : allowed) {
            assertEquals("ALLOWED", result.getString("status"));
            assertEquals("-1", result.getString("error"));
            assertEquals(1, result.getInt("nextCheckInterval"));
        }
        assertFalse(allowed.get(0).getString("requestId").equals(allowed.get(1).getString("requestId")));

        page.advance(10_000);
        // After ten more seconds, a fix far from the centre must eventually produce a DENIED
        // result whose error is OUTSIDE_AREA.
        page.location(41.5, -73.0);
        List<JSONObject> denied = dataOf(page.await(20_000, r -> dataOf(r, results).stream().anyMatch(d -> d.optString("status").equals("DENIED"))), results);
        JSONObject last = denied.get(denied.size() - 1);
        assertEquals(XpointServer.OUTSIDE_AREA, last.getInt("error"));

        String stop = page.call(PLUGIN, "stopXPoint", "{}");
        assertTrue(page.replies().stream().anyMatch(r -> r.optString("callbackId").equals(stop) && r.optBoolean("success")));
        // After a successful stop, 2.5 seconds with a predicate that never matches must bring no
        // further results.
        assertTrue(dataOf(page.await(2_500, r -> false), results).isEmpty());
    }

    @Test
    public void setupWithoutPermissionAsksAndRetriesIn30Seconds() throws Exception {
        start(true);
        String results = page.listen(PLUGIN, "NewXpointResult");
        String setup = page.call(PLUGIN, "setupXPoint", SETUP);
        List<JSONObject> replies = page.replies();
        // Without permission, setup fails with this message and fine location is the first
        // permission requested.
        assertEquals("GPS permission required", dataOf(replies, setup).get(0).getString("message"));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(page.activity).getLastRequestedPermission().requestedPermissions[0]);
        page.advance(30_000); // still without it: one more try
        // Only the retry's reply is counted, since replies() drops what was already read; the
        // retry failed again.
        assertEquals(1, dataOf(page.replies(), setup).size());

        grantLocation();
        page.advance(30_000);
        // Once permission is granted, the next 30-second retry succeeds on the original setup
        // callback.
        assertTrue(page.replies().stream().anyMatch(r -> r.optString("callbackId").equals(setup) && r.optBoolean("success")));
        page.location(40.7130, -74.0050);
        List<JSONObject> events = dataOf(page.await(20_000, r -> !dataOf(r, results).isEmpty()), results);
        assertFalse(events.isEmpty());
    }

    @Test
    public void aSecondSetupStopsTheFirstSession() {
        start(true);
        grantLocation();
        String results = page.listen(PLUGIN, "NewXpointResult");
        page.call(PLUGIN, "setupXPoint", SETUP);
        page.location(40.7130, -74.0050);
        page.await(20_000, r -> !dataOf(r, results).isEmpty());
        // A second setup with another user replaces the first session. After one stop no events
        // follow, so the first session is not still running.
        page.call(PLUGIN, "setupXPoint", SETUP.replace("user-7", "user-8"));
        page.call(PLUGIN, "stopXPoint", "{}");
        assertTrue(dataOf(page.await(2_500, r -> false), results).isEmpty());
    }

    @Test
    public void aDenyWith4000RestartsTheSession() {
        start(false);
        grantLocation();
        String results = page.listen(PLUGIN, "NewXpointResult");
        page.call(PLUGIN, "setupXPoint", SETUP);
        // With no fix, the server asks for a force check, and its job fails.
        page.await(20_000, r -> dataOf(r, results).stream().anyMatch(d -> d.optInt("error") == 4000));
        // Two init log lines show the session was initialized again after the 4000 error.
        // CommonSdk logs that a wageringStart for the active session was ignored.
        page.settle();
        assertEquals(2, ShadowLog.getLogsForTag("XpointHelper").stream().filter(l -> l.msg.startsWith("init initXpointSession")).count());
        assertTrue(ShadowLog.getLogsForTag("CommonSdk").stream().anyMatch(l -> l.msg.contains("wageringStart ignored for active session")));
    }

    @Test
    public void stopBeforeSetupIsRejected() {
        start(true);
        String stop = page.call(PLUGIN, "stopXPoint", "{}");
        // Stopping with no session gives no success reply.
        assertFalse(page.replies().stream().anyMatch(r -> r.optString("callbackId").equals(stop) && r.optBoolean("success")));
        // A null page tells stop() not to call stopXPoint again.
        page = null;
    }
}
