/*
 * Exercises GooglePilotHelper inside a Robolectric page. The polling test moves the main-looper
 * clock with page.advance and counts the RequestGtmEvents replies that a listener collects;
 * page.replies() returns only what arrived since its previous call, as the falling counts show.
 * The mapping test checks convertToMap on a hand-built event.
 */
package com.app.android.googlePilot;

import static com.app.android.Page.dataOf;
import static org.junit.Assert.assertEquals;

import com.app.android.Page;
import com.app.android.googlePilot.model.response.GtmEventResponse;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePilotHelperTest {

    @Test
    public void pollingKeepsOneChainAtAnIntervalOfAtLeastOneSecond() {
        Page page = Page.open(null);
        GooglePilotPlugin plugin = (GooglePilotPlugin) page.bridge().getPlugin("GooglePilotPlugin").getInstance();
        String events = page.listen("GooglePilotPlugin", "RequestGtmEvents");
        GooglePilotHelper helper = new GooglePilotHelper(page.activity, page.activity, "com.app.android", plugin);

        // Two starts at 250 ms must not stack. Over 3 000 ms a single chain held to at least one
        // second gives four replies: one on start, then one each second.
        helper.startEventsUsrPolling(250);
        helper.startEventsUsrPolling(250);
        page.advance(3_000);
        assertEquals(4, dataOf(page.replies(), events).size());

        // A new interval takes over from the next repost on.
        helper.startEventsUsrPolling(5_000);
        // The repost already queued one second out still fires, so one reply arrives. From then on
        // the 5 000 ms interval applies: nothing for 4 999 ms, then one reply at exactly 5 000.
        page.advance(1_000);
        assertEquals(1, dataOf(page.replies(), events).size());
        page.advance(4_999);
        assertEquals(0, dataOf(page.replies(), events).size());
        page.advance(1);
        assertEquals(1, dataOf(page.replies(), events).size());
    }

    @Test
    public void convertToMapCopiesOnlyTheFieldsThatAreSet() {
        // event is set here but is not in the expected map, so only page_url and
        // sha256_email_address are copied. Unset fields are left out rather than mapped to null.
        GtmEventResponse event = new GtmEventResponse();
        event.setEvent("screen_view");
        event.setPageUrl("/home");
        event.setSha256EmailAddress("abc");
        Map<String, String> expected = new HashMap<>();
        expected.put("page_url", "/home");
        expected.put("sha256_email_address", "abc");
        assertEquals(expected, GooglePilotHelper.convertToMap(event));
    }
}
