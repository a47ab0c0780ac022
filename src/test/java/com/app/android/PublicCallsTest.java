package com.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.android.ui.SafeAreaManager;
import com.app.android.ui.UIHelper;
import com.app.android.utils.ReferrerUtils;
import com.evdedex.infra.md.MarkdownUtils;
import com.evdedex.infra.messaging_ui.utils.markdownlink.MarkdownUtilsKtKt;
import com.evdedex.messaging.model.AcUserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    private static final String LINK = "see #md#[the docs](https://docs.example/a)#/md# now";

    @Test
    public void referrerInfoAsksTheInstallReferrerService() {
        Page page = Page.open(null);
        ReferrerUtils.getReferrerInfo(page.activity, "firebase-id");
        page.settle();
        assertTrue(ShadowLog.getLogsForTag("InstallReferrer").stream().anyMatch(l -> l.msg.contains("no soportada")));
    }

    @Test
    public void safeAreaSetsBothCssVariables() {
        Page page = Page.open(null);
        int before = RecordingWebView.SCRIPTS.size();
        new SafeAreaManager(page.bridge().getWebView()).applySafeArea();
        page.settle();
        assertEquals(RecordingWebView.SCRIPTS.subList(before, RecordingWebView.SCRIPTS.size()).toString(),
                "[document.documentElement.style.setProperty('--safe-area-top', '0px'), "
                + "document.documentElement.style.setProperty('--safe-area-bottom', '0px')]");
    }

    @Test
    public void loadingDialogShowsAndDismisses() {
        Page page = Page.open(null);
        UIHelper.showLoading(page.activity);
        assertTrue(UIHelper.isLoadingVisible());
        UIHelper.dismissLoading();
        assertFalse(UIHelper.isLoadingVisible());
        UIHelper.showLoading(null);
        assertFalse(UIHelper.isLoadingVisible());
    }

    @Test
    public void markdownLinksBecomeHtmlLinks() {
        assertEquals("see <font color=\"#112233\"><a href=\"https://docs.example/a\">the docs</a></font> now",
                MarkdownUtils.convertMarkdownToHTML(LINK, 0xFF112233));
        assertEquals("see <a href=\"https://docs.example/a\">the docs</a> now", MarkdownUtils.markdownToHtml(LINK));
        assertEquals("see <a href=\"https://docs.example/a\">the docs</a> now", MarkdownUtilsKtKt.convertMarkdownToHTML(LINK));
    }

    @Test
    public void userTypeFallsBackOutsideItsOrdinals() {
        assertEquals(AcUserType.BOT, AcUserType.typeOfOrDefault(2, AcUserType.UNKNOWN));
        assertEquals(AcUserType.HUMAN, AcUserType.typeOfOrDefault(-1, AcUserType.HUMAN));
        assertEquals(AcUserType.HUMAN, AcUserType.typeOfOrDefault(4, AcUserType.HUMAN));
    }
}
