/*
 * Drives GooglePilotPlugin through the page bridge with methodCalled JSON commands and checks
 * three outputs: GA4 Measurement Protocol posts captured by a local HttpServer, Firebase Analytics
 * calls seen through ShadowLog, and listener replies. Each test gets a fresh server on a free
 * port, and init() points the plugin's ga4url at it. So gtm-init must come before gtm-events for
 * any request to arrive, as eventsBeforeInitAreDropped shows.
 */
package com.app.android.googlePilot;

import static com.app.android.Page.dataOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.android.Page;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePilotPluginTest {

    private static final String PLUGIN = "GooglePilotPlugin";

    /** Stands for the GA4 Measurement Protocol endpoint: keeps each request's URI and body. */
    private HttpServer ga4;
    /**
     * Each entry is {method plus URI, body}. A blocking queue lets tests wait, with poll timeouts,
     * for the plugin's HTTP call made off the test thread.
     */
    private final BlockingQueue<String[]> requests = new LinkedBlockingQueue<>();

    @Before
    public void startGa4() throws Exception {
        // Port 0 picks a free port, which init() reads back; a backlog of 0 takes the system
        // default.
        ga4 = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ga4.createContext("/", exchange -> {
            requests.add(new String[] {exchange.getRequestMethod() + " " + exchange.getRequestURI(),
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            // A 204 status with length -1 sends no body, and closing the exchange ends the
            // response so the client call completes.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        ga4.start();
    }

    @After
    public void stopGa4() {
        ga4.stop(0);
    }

    /**
     * Builds the bridge payload {methodName, values:{value}}. value is always a string, so nested
     * JSON such as the init config is sent serialized.
     */
    private static String method(String name, String value) throws Exception {
        return new JSONObject().put("methodName", name).put("values", new JSONObject().put("value", value)).toString();
    }

    private String init() throws Exception {
        return method("gtm-init", new JSONObject()
                .put("ga4url", "http://127.0.0.1:" + ga4.getAddress().getPort() + "/")
                .put("apiSecret", "s3cret")
                .put("firebaseAppId", "app-1").toString());
    }

    /**
     * screen_view carries a page_url and is expected at GA4; login is expected only as a Firebase
     * logEvent.
     */
    private static final String EVENTS = "[{\"event\":\"screen_view\",\"page_url\":\"/home\",\"user_id\":\"u1\"},"
            + "{\"event\":\"login\",\"user_id\":\"u1\"}]";

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void eventsAfterInitGoToGa4AndFirebase() throws Exception {
        // Collects OkHttpClient's java.util.logging output so the test can check afterwards that
        // the api secret from the query string is absent.
        ByteArrayOutputStream httpLog = new ByteArrayOutputStream();
        StreamHandler httpLogHandler = new StreamHandler(httpLog, new SimpleFormatter());
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(httpLogHandler);
        Page page = Page.open(null);
        String updates = page.listen(PLUGIN, "GtmEventsUpdated");
        String id = page.call(PLUGIN, "methodCalled", init());
        assertTrue(dataOf(page.replies(), id).get(0).getBoolean("ok"));
        page.call(PLUGIN, "methodCalled", method("gtm-events", EVENTS));
        // GtmEventsUpdated is answered with an empty value once the events are handled.
        assertEquals("", dataOf(page.replies(), updates).get(0).getString("value"));

        // Waits up to ten seconds because the post happens on another thread.
        String[] request = requests.poll(10, TimeUnit.SECONDS);
        assertEquals("POST /mp/collect?api_secret=s3cret&firebase_app_id=app-1", request[0]);
        JSONObject body = new JSONObject(request[1]);
        assertEquals("u1", body.getString("user_id"));
        // Only the length of app_instance_id (32 characters) is fixed, not its value.
        assertEquals(32, body.getString("app_instance_id").length());
        JSONArray events = body.getJSONArray("events");
        // Only screen_view reaches GA4, and its page_url is sent as both screen_class and
        // screen_name.
        assertEquals(1, events.length());
        assertEquals("screen_view", events.getJSONObject(0).getString("name"));
        assertEquals("/home", events.getJSONObject(0).getJSONObject("params").getString("screen_class"));
        assertEquals("/home", events.getJSONObject(0).getJSONObject("params").getString("screen_name"));
        assertTrue(logged("FirebaseAnalytics", "logEvent login user_id=u1"));
        // Any second request within one second would mean login was also posted to GA4.
        assertNull(requests.poll(1, TimeUnit.SECONDS));
        httpLogHandler.flush();
        assertFalse(httpLog.toString().contains("s3cret"));
    }

    @Test
    public void eventsBeforeInitAreDropped() throws Exception {
        Page page = Page.open(null);
        String id = page.call(PLUGIN, "methodCalled", method("gtm-events", EVENTS));
        assertTrue(dataOf(page.replies(), id).get(0).getBoolean("ok"));
        // Without gtm-init the call still replies ok, but each event is logged by name as a config
        // error and nothing is posted.
        assertTrue(logged("GooglePilotHelper", "Error getting GA4 config =screen_view"));
        assertTrue(logged("GooglePilotHelper", "Error getting GA4 config =login"));
        assertNull(requests.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void theUserIdEndsUserPollingAndStartsEventPolling() throws Exception {
        Page page = Page.open(null);
        String users = page.listen(PLUGIN, "RequestGtmUsr");
        String events = page.listen(PLUGIN, "RequestGtmEvents");
        // gtm-usr sets the Firebase user id and at once triggers one RequestGtmEvents reply.
        page.call(PLUGIN, "methodCalled", method("gtm-usr", "user-7"));
        assertTrue(logged("FirebaseAnalytics", "setUserId user-7"));
        assertEquals(1, dataOf(page.replies(), events).size());
        // Twenty seconds of looper time bring two more event requests and no RequestGtmUsr, so
        // user polling has stopped.
        page.advance(20_000);
        List<JSONObject> replies = page.replies();
        assertEquals(2, dataOf(replies, events).size());
        assertTrue(dataOf(replies, users).isEmpty());
    }

    @Test
    public void callsWithoutAValueAreEchoedAndBadValuesRejected() throws Exception {
        Page page = Page.open(null);
        // With no value key the plugin does not run the method; it echoes the method name back
        // with ok.
        String id = page.call(PLUGIN, "methodCalled", "{\"methodName\":\"gtm-init\",\"values\":{}}");
        JSONObject echo = dataOf(page.replies(), id).get(0);
        assertTrue(echo.getBoolean("ok"));
        assertEquals("gtm-init", echo.getString("echoMethod"));
        // Malformed JSON in value fails the call, so the reply for that callback has success
        // false.
        String rejected = page.call(PLUGIN, "methodCalled", method("gtm-events", "{not json"));
        assertTrue(page.replies().stream().anyMatch(r -> r.optString("callbackId").equals(rejected) && !r.optBoolean("success")));
    }
}
