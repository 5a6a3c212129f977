/*
 * Tests the About, Feedback and web-page screens. About must show version 1.0.0 and report it as
 * newest. After the server publishes 1.0.1 it must offer the update, and accepting must start a
 * chooser for the APK download URL. Feedback must refuse whitespace-only text and finish after
 * sending real text. The web screens must load the URL and title they are given, with the account
 * page also carrying the session.
 */
package com.fenlatix.livechat.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.AboutActivity;
import com.fenlatix.livechat.activity.FeedbackActivity;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.activity.Web2Activity;
import com.fenlatix.livechat.activity.WebActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppPrefs;
import app.home.fragment.SelfFragment;

import static com.fenlatix.livechat.TestSupport.click;
import static com.fenlatix.livechat.TestSupport.lastToast;
import static com.fenlatix.livechat.TestSupport.type;
import static com.fenlatix.livechat.TestSupport.waitStarted;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static com.fenlatix.livechat.settings.SettingsTest.open;
import static com.fenlatix.livechat.settings.SettingsTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutFeedbackWebTest {
    /**
     * Calling TestSupport.server() once before any test makes sure the test server exists before
     * the first screen talks to it.
     */
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Test
    public void aboutShowsTheVersionAndOffersANewerOne() {
        // open and openSettings come from SettingsTest: log in with the phone, open settings,
        // click the button and build the screen that was started.
        AboutActivity a = open(openSettings("13800000006"), R.id.about_btn, AboutActivity.class);
        assertEquals("版本 1.0.0", ((TextView) a.findViewById(R.id.version_txt)).getText().toString());
        click(a, R.id.upgrade_btn);
        waitUntil(() -> a.getString(R.string.already_newest).equals(lastToast()));

        // Publishing 1.0.1 changes what the update check returns. The finally block restores 1.0.0
        // so later checks still report the newest version.
        TestSupport.server().publishVersion("1.0.1");
        try {
            // The current dialog is kept so the wait can tell when the update dialog has replaced
            // it.
            android.app.Dialog before = ShadowDialog.getLatestDialog();
            click(a, R.id.upgrade_btn);
            waitUntil(() -> ShadowDialog.getLatestDialog() != before);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("当前有新版本1.0.1", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
            // the phone has a browser
            String downUrl = TestSupport.server().baseUrl() + "/files/livechat.apk";
            // A fake browser activity is registered for ACTION_VIEW on the download URL, so the
            // app's view intent resolves under Robolectric.
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(downUrl)), browser);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // A one-element array lets the waiting lambda store the intent it dequeued.
            Intent[] started = new Intent[1];
            waitUntil(() -> (started[0] = TestSupport.nextStarted()) != null);
            Intent chooser = started[0];
            // The download view intent arrives wrapped in a chooser, with the original carried in
            // EXTRA_INTENT.
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(downUrl, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        } finally {
            TestSupport.server().publishVersion("1.0.0");
        }
    }

    @Test
    public void feedbackRefusesBlankTextAndSendsText() {
        FeedbackActivity f = open(openSettings("13800000004"), R.id.feedback_btn, FeedbackActivity.class);
        // Three spaces count as empty content, so nothing is sent and the screen stays open.
        type(f, R.id.input_txt, "   ");
        click(f, R.id.commit_btn);
        assertEquals(f.getString(R.string.content_not_null), lastToast());
        type(f, R.id.input_txt, "视频有点卡");
        click(f, R.id.commit_btn);
        waitUntil(() -> f.getString(R.string.commit_suc).equals(lastToast()));
        assertTrue(f.isFinishing());
    }

    @Test
    public void webPagesShowTheUrlAndTitleTheyAreGiven() {
        click(TestSupport.launch(), R.id.terms_txt);
        WebActivity w = Robolectric.buildActivity(WebActivity.class, waitStarted(WebActivity.class)).setup().get();
        assertEquals("用户协议", w.topBar.titleLabel.getText().toString());
        // The terms page is a fixed static URL and not one served by the test server.
        assertEquals("http://static.site.example/page/user_agreement.html", shadowOf(w.webView).getLastLoadedUrl());

        // the wallet page (self tab's first row) is loaded with the session; its own title shows
        HomeActivity h = TestSupport.login("13800000001", "123456").get();
        click(h, R.id.user_btn);
        SelfFragment self = (SelfFragment) h.fragments.get(R.id.user_btn);
        waitUntil(() -> self.contentLayout.getChildCount() > 0);
        self.contentLayout.getChildAt(0).findViewById(R.id.item_view).performClick();
        Web2Activity w2 = Robolectric.buildActivity(Web2Activity.class, waitStarted(Web2Activity.class)).setup().get();
        String url = shadowOf(w2.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(TestSupport.server().baseUrl() + "/page/myAccount?userId=10001&token="
                + AppPrefs.getInstance().getToken()));
        // The page title is simulated through the WebChromeClient callback, and the top bar must
        // take it over.
        shadowOf(w2.webView).getWebChromeClient().onReceivedTitle(w2.webView, "我的账户");
        assertEquals("我的账户", w2.topBar.titleLabel.getText().toString());
        // Receiving the title must not close the web screen.
        assertFalse(w2.isFinishing());
    }
}
