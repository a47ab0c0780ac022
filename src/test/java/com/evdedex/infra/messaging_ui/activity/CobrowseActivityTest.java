/*
 * Tests CobrowseActivity built by Robolectric from CobrowseActivity.newIntent. It loads the
 * session URL in a WebView fragment tagged CobrowseFragment, titles the toolbar by call type, and
 * marks the brand active in CoBrowseManager while it is alive. The messaging controller and the
 * active flag come from getInstance() and are reset before and after each test. Every start idles
 * the main looper so posted work has run before the assertions.
 */
package com.evdedex.infra.messaging_ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evdedex.infra.ConversationViewParams;
import com.evdedex.infra.auth.LPAuthenticationParams;
import com.evdedex.infra.auth.LPAuthenticationType;
import com.evdedex.infra.messaging_ui.R;
import com.evdedex.messaging.MessagingFactory;
import com.evdedex.messaging.background.CoBrowseManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CobrowseActivityTest {

    private static final String URL = "https://cobrowse.example/session/1";
    private static final String BRAND = "brand-9";

    @Before
    @After
    public void reset() {
        MessagingFactory.getInstance().getController().loggedOut();
        CoBrowseManager.Companion.getInstance().setIsCobrowseActive(BRAND, false);
    }

    @Test
    public void showsTheSessionUnderTheCallsTitle() {
        // isVideoCall true gives the video title; false gives the voice title.
        CobrowseActivity video = start(intent(URL, "dialog-1", true)).get();
        assertEquals(URL, shadowOf((WebView) fragment(video).requireView()).getLastLoadedUrl());
        assertEquals("Video call co-browse", ((Toolbar) video.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(CoBrowseManager.Companion.getInstance().isCobrowseActive(BRAND));

        CobrowseActivity voice = start(intent(URL, "dialog-2", false)).get();
        assertEquals("Voice call co-browse", ((Toolbar) voice.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void closeSilentlyFinishesIt() {
        CobrowseActivity activity = start(intent(URL, "dialog-1", false)).get();
        // The close_silently broadcast finishes the activity once idling the looper delivers it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action.close_silently"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyedTheBrandIsNoLongerActive() {
        ActivityController<CobrowseActivity> controller = start(intent(URL, "dialog-1", false));
        assertTrue(CoBrowseManager.Companion.getInstance().isCobrowseActive(BRAND));
        // Driving the lifecycle to destroy clears the brand's active flag.
        controller.pause().stop().destroy();
        assertFalse(CoBrowseManager.Companion.getInstance().isCobrowseActive(BRAND));
    }

    @Test
    public void anotherDialogReplacesTheSessionTheSameDoesNot() {
        ActivityController<CobrowseActivity> controller = start(intent(URL, "dialog-1", false));
        Fragment first = fragment(controller.get());
        // The same dialogId keeps the existing fragment even with a new URL. A new dialogId
        // replaces the fragment and loads its URL, and repeating that dialogId then keeps the
        // replacement.
        controller.newIntent(intent(URL + "?again", "dialog-1", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, fragment(controller.get()));

        controller.newIntent(intent(URL + "?other", "dialog-2", false));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment second = fragment(controller.get());
        assertNotSame(first, second);
        assertEquals(URL + "?other", shadowOf((WebView) second.requireView()).getLastLoadedUrl());
        controller.newIntent(intent(URL + "?other", "dialog-2", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, fragment(controller.get()));
    }

    @Test
    public void backTakesARecreatedScreenToPictureInPicture() {
        ActivityController<CobrowseActivity> controller = start(intent(URL, "dialog-1", false));
        // After recreation, back enters picture-in-picture instead of finishing.
        controller.recreate();
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(controller.get().isInPictureInPictureMode());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void theConversationIsMovedToTheForegroundOnceInitialized() {
        start(intent(URL, "dialog-1", false));
        // Before messaging is initialized, starting the activity logs nothing under
        // MessagingFactory.
        assertTrue(logs().isEmpty());

        MessagingFactory.Controller messaging = MessagingFactory.getInstance().getController();
        // Once initialized and shown with AUTH parameters, a second start logs exactly one
        // moveToForeground that carries the brand and auth type.
        messaging.initialized(BRAND);
        messaging.shown(new LPAuthenticationParams(LPAuthenticationType.AUTH), new ConversationViewParams(false));
        start(intent(URL, "dialog-1", false));
        assertEquals(1, logs().size());
        assertTrue(logs().get(0), logs().get(0).startsWith("moveToForeground brand=" + BRAND + " auth=AUTH "));
    }

    private static Intent intent(String url, String dialogId, boolean isVideoCall) {
        // A throwaway Activity serves as the caller context that newIntent needs.
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        return CobrowseActivity.newIntent(caller, url, dialogId, BRAND, isVideoCall);
    }

    private static ActivityController<CobrowseActivity> start(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible. Idling the looper afterwards
        // runs posted work such as the fragment transaction.
        ActivityController<CobrowseActivity> controller = Robolectric.buildActivity(CobrowseActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static Fragment fragment(CobrowseActivity activity) {
        // The replace test compares these lookups by identity to tell whether the fragment was
        // replaced.
        return activity.getSupportFragmentManager().findFragmentByTag("CobrowseFragment");
    }

    private static List<String> logs() {
        return ShadowLog.getLogsForTag("MessagingFactory").stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
