/*
 * Robolectric tests of account actions reached from the home screen's "me" tab: binding a phone
 * after a QQ sign-in, and logging out from settings or through a posted LogoutEvent. clickRow
 * finds a menu row by its jump target once the fragment has built its rows. Each test then builds
 * the next activity from the intent that waitStarted hands back, so every screen runs as it would
 * after a real start. assertLoggedOut is the one check every logout path shares. AppPrefs is the
 * session store that all the assertions read.
 */
package com.fenlatix.livechat.account;

import android.content.Intent;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.BindPhoneActivity;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.activity.LoginTypeActivity;
import com.fenlatix.livechat.activity.SettingActivity;
import com.fenlatix.livechat.bean.User;
import com.tencent.imsdk.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.base.EventBus;
import app.config.AppPrefs;
import app.home.fragment.SelfFragment;
import app.model.LogoutEvent;
import app.ui.self.SelfItemView;
import app.util.JsonUtil;

import static com.fenlatix.livechat.TestSupport.click;
import static com.fenlatix.livechat.TestSupport.lastToast;
import static com.fenlatix.livechat.TestSupport.type;
import static com.fenlatix.livechat.TestSupport.waitStarted;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountMenuTest {

    /** Opens the "me" tab and clicks its menu row with the given jump target. */
    static void clickRow(HomeActivity h, String jumpTo) {
        // Clicking user_btn shows the self tab, and fragments is keyed by that same button id,
        // which is why the lookup uses it.
        click(h, R.id.user_btn);
        SelfFragment self = (SelfFragment) h.fragments.get(R.id.user_btn);
        // A one-element array lets the lambda hand the found row back, because a captured local
        // must be effectively final.
        SelfItemView[] row = new SelfItemView[1];
        // The rows may not exist yet when the tab opens, so the scan is repeated under waitUntil
        // until a row with a matching jump target appears. If two rows share the target, the last
        // one wins.
        waitUntil(() -> {
            for (int i = 0; i < self.contentLayout.getChildCount(); i++) {
                SelfItemView v = (SelfItemView) self.contentLayout.getChildAt(i);
                if (jumpTo.equals(v.item.getJumpTo())) row[0] = v;
            }
            return row[0] != null;
        });
        row[0].itemLayout.performClick();
    }

    @Test
    public void bindPhoneFromTheSelfMenu() {
        // The openid property feeds the QQ sign-in started by qq_btn. It is cleared in finally so
        // that later tests in the same JVM never sign in as this QQ user.
        System.setProperty("livechat.qq.openid", "qq8000002");
        try {
            click(TestSupport.launch(), R.id.qq_btn);
            clickRow(Robolectric.buildActivity(HomeActivity.class, waitStarted(HomeActivity.class)).setup().get(), "bangding");
        } finally {
            System.clearProperty("livechat.qq.openid");
        }
        BindPhoneActivity b = Robolectric.buildActivity(BindPhoneActivity.class, waitStarted(BindPhoneActivity.class)).setup().get();
        type(b, R.id.phone_num_txt, "13900000806");
        click(b, R.id.get_code_btn);
        // The test server creates the code, so the test polls until it exists and then types that
        // exact value.
        waitUntil(() -> TestSupport.server().codeFor("13900000806") != null);
        type(b, R.id.code_txt, TestSupport.server().codeFor("13900000806"));
        click(b, R.id.register_btn);
        waitUntil(() -> b.getString(R.string.bind_suc).equals(lastToast()));
        // After binding, the session key is the bound phone number itself.
        assertEquals("13900000806", AppPrefs.getInstance().getSessionKey());
        assertTrue(b.isFinishing());
    }

    /** The launcher the logout started: login buttons shown, no session left. */
    static void assertLoggedOut() {
        Intent i = waitStarted(LoginTypeActivity.class);
        assertTrue(i.getBooleanExtra("logout", false));
        // The token is emptied to "" rather than nulled.
        assertEquals("", AppPrefs.getInstance().getToken());
        assertNull(TIMManager.getInstance().getLoginUser());
        // The push alias kept in the "jpush" preferences is removed as well.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("jpush", 0).getString("alias", null));
        LoginTypeActivity a = Robolectric.buildActivity(LoginTypeActivity.class, i).setup().get();
        // A visible phoneButton means the launcher offers the sign-in choices instead of moving on
        // by itself.
        assertEquals(android.view.View.VISIBLE, a.phoneButton.getVisibility());
        assertFalse(a.isFinishing());
    }

    static SettingActivity openSettings() {
        clickRow(TestSupport.login("13800000006", "123456").get(), "shezhi");
        return Robolectric.buildActivity(SettingActivity.class, waitStarted(SettingActivity.class)).setup().get();
    }

    /** Settings → logout; with expired, the server has already dropped the session and answers an error. */
    static void logoutFromSettings(boolean expired) {
        SettingActivity s = openSettings();
        // Rewriting the stored user with the token "expired" makes the server refuse the logout
        // call. Both variants must still end in the same local logout and the same success toast.
        if (expired) {
            User u = AppPrefs.getInstance().getUser();
            u.token = "expired";
            AppPrefs.getInstance().setUser(JsonUtil.toJson(u));
        }
        click(s, R.id.logout_btn);
        assertLoggedOut();
        assertEquals(s.getString(R.string.logout_suc), lastToast());
        // The first entry of the saved login credentials is emptied on logout as well.
        assertEquals("", AppPrefs.getInstance().getLoginCredentials()[0]);
    }

    @Test
    public void logoutFromSettingsShowsTheLauncher() {
        logoutFromSettings(false);
    }

    @Test
    public void logoutRunsWhenTheServerAnswersAnError() {
        logoutFromSettings(true);
    }

    @Test
    public void homeLogoutEventLogsOut() {
        TestSupport.login("13800000006", "123456");
        // Posting the event on the EventBus must have the same effect as the settings button.
        EventBus.post(new LogoutEvent());
        assertLoggedOut();
    }
}
