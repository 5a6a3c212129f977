/*
 * Robolectric tests of the settings screens. TestSupport.server() is called once before the class,
 * and each test logs in with its own phone number. Screens are reached by clicking rows, and each
 * activity is built by hand from the intent that click started. Local switches (message notify,
 * ringtones, vibration) are checked through AppPrefs, a freshly built screen and AlertUtil's
 * effect on the shadow vibrator. Server-held switches (do-not-disturb, push) are checked by
 * waiting in settle() for requests to finish and then reloading a new screen, and each test turns
 * the server switches it enabled back off.
 */
package com.fenlatix.livechat.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlatix.livechat.Accounts;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.AboutActivity;
import com.fenlatix.livechat.activity.BlacklistActivity;
import com.fenlatix.livechat.activity.FeedbackActivity;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.activity.NoDisturbActivity;
import com.fenlatix.livechat.activity.NotifySettingActivity;
import com.fenlatix.livechat.activity.PushSettingActivity;
import com.fenlatix.livechat.activity.SettingActivity;
import com.fenlatix.livechat.views.SwitchButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.AppPrefs;
import app.util.AlertUtil;

import static com.fenlatix.livechat.TestSupport.click;
import static com.fenlatix.livechat.TestSupport.waitStarted;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Runs once before any test, so all four tests share whatever TestSupport.server() sets up;
     * the distinct phone numbers keep each test on its own account.
     */
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /** Logs in and opens Settings from the self tab's top-bar right button. */
    static SettingActivity openSettings(String phone) {
        HomeActivity h = TestSupport.login(phone, "123456").get();
        click(h, R.id.user_btn);
        // The user fragment must be visible before its view is used, since a fragment's getView()
        // is null until its view has been created.
        waitUntil(() -> h.fragments.get(R.id.user_btn).isVisible());
        h.fragments.get(R.id.user_btn).getView().findViewById(R.id.right_view).performClick();
        // The right-button click only starts an intent; Robolectric never launches started
        // activities itself, so the intent from waitStarted is built into a SettingActivity and
        // set up by hand.
        return Robolectric.buildActivity(SettingActivity.class, waitStarted(SettingActivity.class)).setup().get();
    }

    /**
     * Same pattern as openSettings for any row: click the row on from, then build and set up an
     * activity of type from the intent that click started.
     */
    static <T extends Activity> T open(Activity from, int row, Class<T> type) {
        click(from, row);
        return Robolectric.buildActivity(type, waitStarted(type)).setup().get();
    }

    /** Waits until no request is running and its answer has been handled on the main thread. */
    static void settle() {
        // Every request is assumed to go through OkGo's shared OkHttp client; a running count of
        // zero is not enough alone, because answers are handled by callbacks posted to the main
        // looper, hence the idle() that follows.
        waitUntil(() -> com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if id is not a SwitchButton.
     */
    static boolean on(Activity a, int id) {
        return ((SwitchButton) a.findViewById(id)).isOn();
    }

    @Test
    public void eachSettingsRowOpensItsScreen() {
        SettingActivity s = openSettings("13800000001");
        int[] rows = {R.id.feedback_btn, R.id.about_btn, R.id.blackList_btn, R.id.not_disturb_btn, R.id.notify_btn};
        Class<?>[] screens = {FeedbackActivity.class, AboutActivity.class, BlacklistActivity.class,
                NoDisturbActivity.class, NotifySettingActivity.class};
        // rows and screens are parallel arrays, so row i must start screen i; no activity is built
        // here, and only the class name of the started intent is compared, so the same Settings
        // activity takes every click.
        for (int i = 0; i < rows.length; i++) {
            click(s, rows[i]);
            assertEquals(screens[i].getName(), TestSupport.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void notifyAndRingSwitchesAreSavedAndSilenceTheAlerts() {
        SettingActivity s = openSettings("13800000002");
        NotifySettingActivity n = open(s, R.id.notify_btn, NotifySettingActivity.class);
        // Message notify starts on for a fresh account; one click turns it off.
        assertTrue(on(n, R.id.msg_notify_btn));
        click(n, R.id.msg_notify_btn);
        assertFalse(AppPrefs.getInstance().getMsgNotify());
        // A new screen built without an intent must read the saved pref during setup, which shows
        // the value persisted and not just the first switch's view state.
        assertFalse(on(Robolectric.buildActivity(NotifySettingActivity.class).setup().get(), R.id.msg_notify_btn));

        NoDisturbActivity d = open(s, R.id.not_disturb_btn, NoDisturbActivity.class);
        // the host has no ringtone to play: all four off, then call vibration back on
        int[] ringAndVibrate = {R.id.message_ringtones_btn, R.id.message_vibration_btn, R.id.call_ringtones_btn,
                R.id.call_vibration_btn};
        for (int id : ringAndVibrate) click(d, id);
        // Only call ringtone and message vibration are checked here; the vibrator checks below
        // cover call vibration.
        assertFalse(AppPrefs.getInstance().getCallRingtones() || AppPrefs.getInstance().getMsgVibration());
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // stopAlerts first clears anything left running, so isVibrating reflects only the two
        // starts that follow, which must not vibrate while every ring and vibrate switch is off.
        AlertUtil.stopAlerts();
        AlertUtil.startAlarm(d);
        AlertUtil.startAlerts(d);
        assertFalse(shadowOf(vibrator).isVibrating());
        // Turning call vibration back on must make startAlerts vibrate; the stopAlerts before it
        // resets the earlier attempt.
        click(d, R.id.call_vibration_btn);
        AlertUtil.stopAlerts();
        AlertUtil.startAlerts(d);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Stops the vibration so it does not carry into later tests.
        AlertUtil.stopAlerts();
    }

    @Test
    public void doNotDisturbLoadsAndSavesTheServerSwitch() {
        SettingActivity s = openSettings("13800000003");
        NoDisturbActivity d = open(s, R.id.not_disturb_btn, NoDisturbActivity.class);
        // The switch is filled from a server request made when the screen opens; settle() waits
        // for it, and a new account must read off.
        settle();
        assertFalse(on(d, R.id.not_disturb_btn));
        click(d, R.id.not_disturb_btn);
        // Lets the save request finish before the next screen loads the value back.
        settle();
        // a new screen reads it back from the server
        NoDisturbActivity again = open(s, R.id.not_disturb_btn, NoDisturbActivity.class);
        settle();
        assertTrue(on(again, R.id.not_disturb_btn));
        // Turned off again so the account ends in its starting state.
        click(again, R.id.not_disturb_btn);
        settle();
        assertFalse(on(open(s, R.id.not_disturb_btn, NoDisturbActivity.class), R.id.not_disturb_btn));
    }

    @Test
    public void pushSettingsLoadAndSaveBothSwitches() {
        TestSupport.login("13800000004", "123456");
        // Built with no intent; it loads the settings of the account logged in just above.
        PushSettingActivity p = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        settle();
        // Both push switches start off for a fresh account.
        assertFalse(on(p, R.id.chat_push_btn) || on(p, R.id.call_push_btn));
        click(p, R.id.chat_push_btn);
        settle();
        PushSettingActivity again = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        settle();
        assertTrue(on(again, R.id.chat_push_btn));
        // Only chat push changed, so call push must still read off after the reload.
        assertFalse(on(again, R.id.call_push_btn));
        // Chat push goes back off before the call switch is tested.
        click(again, R.id.chat_push_btn);
        settle();

        // each switch is labelled with what turning it on does: 来电免打扰 makes calls to her refused
        assertEquals("消息免打扰", label(again, R.id.chat_push_btn));
        assertEquals("来电免打扰", label(again, R.id.call_push_btn));
        // Turning on call do-not-disturb must make the server refuse calls to this account.
        click(again, R.id.call_push_btn);
        settle();
        try {
            // A new user invites user 10004 to a call, so this relies on 10004 being the account
            // logged in as 13800000004. Accounts.as is expected to throw IllegalStateException
            // carrying the server's do-not-disturb refusal, so fail() is reached only if the
            // invite goes through.
            Accounts.as(Accounts.newUser(1), "/call/invite", "toUserId", "10004", "type", "2", "free", "0");
            fail();
        } catch (IllegalStateException refused) {
            assertTrue(refused.getMessage().contains("对方开启了免打扰"));
        }
        // Switched back off so later invites to this account are not refused.
        click(again, R.id.call_push_btn);
        settle();
    }

    /**
     * Assumes the switch's parent is a ViewGroup whose first child is the TextView label; any
     * other layout breaks a cast here.
     */
    private static String label(Activity a, int switchId) {
        return ((TextView) ((ViewGroup) a.findViewById(switchId).getParent()).getChildAt(0)).getText().toString();
    }
}
