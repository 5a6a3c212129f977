/*
 * Runs the login flow end to end against the backend test server through TestSupport. A successful
 * phone login must reach HomeActivity with its tab fragments. Invalid input must leave the app on
 * the login screen with a toast and with no activity started. Every test goes through
 * TestSupport.launch, which resets the app's static state before opening the launcher.
 */
package com.fenlatix.livechat;

import android.view.View;
import android.widget.TextView;

import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.activity.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.config.AppPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static com.fenlatix.livechat.TestSupport.click;
import static com.fenlatix.livechat.TestSupport.type;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @BeforeClass
    public static void server() {
        // Starts the server once for the class, which also sets the system properties with its
        // addresses before any activity is created.
        TestSupport.server();
    }

    @Test
    public void phoneLoginReachesHomeWithItsTabs() {
        List<String> logged = new ArrayList<>();
        // Collects every message sent to the "OkGo" logger while the login runs, so the test can
        // check that the token never appears in them.
        Handler log = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger.getLogger("OkGo").addHandler(log);
        ActivityController<HomeActivity> home = TestSupport.login("13800000001", "123456");
        // The handler is removed right after, because loggers are shared across the JVM and later
        // logging must not be collected.
        Logger.getLogger("OkGo").removeHandler(log);
        HomeActivity h = home.get();
        assertNotNull(AppPrefs.getInstance().getToken());
        // the session token stays out of the log, and the password off the device
        assertTrue(logged.stream().noneMatch(m -> m.contains(AppPrefs.getInstance().getToken())));
        // Stored credentials keep the phone number and an empty password.
        assertEquals("13800000001", AppPrefs.getInstance().getLoginCredentials()[0]);
        assertEquals("", AppPrefs.getInstance().getLoginCredentials()[1]);
        // A freshly built LoginActivity must prefill the account field from those stored
        // credentials.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000001", ((TextView) again.findViewById(R.id.account_txt)).getText().toString());
        // the start tab is the live tab ("square") when the config is not pending
        assertEquals(h.getString(R.string.square), h.liveTxt.getText().toString());
        assertTrue(h.fragments.get(R.id.live_btn).isVisible());
        // Switching to the user tab must show its fragment and hide the live one; waitUntil lets
        // any posted fragment transaction run first.
        click(h, R.id.user_btn);
        waitUntil(() -> h.fragments.get(R.id.user_btn).isVisible());
        assertTrue(h.fragments.get(R.id.live_btn).isHidden());
    }

    @Test
    public void emptyFieldsShowTheirToastAndSendNothing() {
        LoginActivity a = TestSupport.openPhoneLogin();
        // With both fields empty the account toast comes first; once the account is filled, the
        // password toast follows.
        click(a, R.id.login_btn);
        assertEquals(a.getString(R.string.hint_input_account), ShadowToast.getTextOfLatestToast());
        type(a, R.id.account_txt, "13800000001");
        click(a, R.id.login_btn);
        assertEquals(a.getString(R.string.hint_input_pwd), ShadowToast.getTextOfLatestToast());
        // Null means that neither click started another screen.
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity a = TestSupport.openPhoneLogin();
        type(a, R.id.account_txt, "13800000002");
        type(a, R.id.pwd_txt, "wrong");
        click(a, R.id.login_btn);
        // Waits for the server's answer to arrive as a toast, whose text must be the server's
        // error message unchanged.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted());
    }
}
