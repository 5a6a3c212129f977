/*
 * Tests of RegisterActivity in both of its modes: registering a phone account and resetting a
 * password. The helpers chain together. open starts the activity from the phone login screen, code
 * asks the test server for a verification code, and submit fills the form and presses the button.
 * register composes all three with the invite-code dialog and the sex screen, and returns only
 * once home has started. Failure cases are checked through the last toast and through the absence
 * of any started activity.
 */
package com.fenlatix.livechat.account;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.activity.RegisterActivity;
import com.fenlatix.livechat.activity.SexActivity;
import com.tencent.imsdk.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppPrefs;

import static com.fenlatix.livechat.TestSupport.click;
import static com.fenlatix.livechat.TestSupport.lastToast;
import static com.fenlatix.livechat.TestSupport.type;
import static com.fenlatix.livechat.TestSupport.waitStarted;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /** Opens RegisterActivity from the phone login screen (register_btn: type 1, find_pwd_btn: type 2). */
    static RegisterActivity open(int button) {
        // Both buttons open the same activity; the button pressed decides whether it registers or
        // resets.
        click(TestSupport.openPhoneLogin(), button);
        return Robolectric.buildActivity(RegisterActivity.class, waitStarted(RegisterActivity.class)).setup().get();
    }

    /** Types the phone, asks for a code and returns the one the server sent. */
    static String code(RegisterActivity r, String phone) {
        type(r, R.id.phone_num_txt, phone);
        click(r, R.id.get_code_btn);
        // The code can reach the server before the app shows its success toast, so the test waits
        // for both before reading the code.
        waitUntil(() -> TestSupport.server().codeFor(phone) != null && r.getString(R.string.get_code_suc).equals(lastToast()));
        return TestSupport.server().codeFor(phone);
    }

    /** Fills code and password and presses the register/commit button. */
    static void submit(RegisterActivity r, String code, String pwd) {
        type(r, R.id.code_txt, code);
        type(r, R.id.pwd_txt, pwd);
        click(r, R.id.register_btn);
    }

    /** Registers a new phone account with the invite code as its user does; returns the sex screen's intent. */
    static Intent register(String phone, String pwd, String invite) {
        RegisterActivity r = open(R.id.register_btn);
        // The clipboard holds the invite code behind the "huayue_clip:" prefix. invite_btn is
        // pressed with that clipboard in place, and the dialog's sure_btn confirms it. The test
        // later expects "RP8" as the invite_code extra.
        r.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", "huayue_clip:" + invite));
        click(r, R.id.invite_btn);
        r.redPackDialog.findViewById(R.id.sure_btn).performClick();
        submit(r, code(r, phone), pwd);
        Intent sex = waitStarted(SexActivity.class);
        // girl_btn is the choice that the sex value 2 asserted below comes from.
        click(Robolectric.buildActivity(SexActivity.class, sex).setup().get(), R.id.girl_btn);
        // Waiting for home ensures registration has completed before the caller reads AppPrefs.
        waitStarted(HomeActivity.class);
        return sex;
    }

    @Test
    public void phoneRegistrationWithInviteCodeReachesHome() {
        Intent sex = register("13900000801", "pw8001", "RP8");
        assertEquals("RP8", sex.getStringExtra("invite_code"));
        assertEquals(AppPrefs.getInstance().getUser().getImId(), TIMManager.getInstance().getLoginUser());
        assertEquals(2, AppPrefs.getInstance().getUser().getSex());
        // With no nick given, the expected nick is "用户" followed by the phone's last four digits:
        // 13900000801 gives 用户0801.
        assertEquals("用户0801", AppPrefs.getInstance().getUser().getNick());
    }

    @Test
    public void codeStartsTheCountdown() {
        RegisterActivity r = open(R.id.register_btn);
        code(r, "13900000802");
        // Once a code is sent, the countdown text starts at 59秒.
        waitUntil(() -> "59秒".equals(r.timerTxt.getText().toString()));
        assertEquals(View.INVISIBLE, r.getCodeBtn.getVisibility());
        // The timer is cancelled so that it does not keep ticking into later tests.
        r.countdownTimer.cancel();
    }

    @Test
    public void badPhoneKnownPhoneAndWrongCodeShowTheirToasts() {
        RegisterActivity r = open(R.id.register_btn);
        // Ten digits fail the phone check at once, so the toast is asserted without waiting.
        type(r, R.id.phone_num_txt, "1390000080");
        click(r, R.id.get_code_btn);
        assertEquals(r.getString(R.string.input_real_phone), lastToast());
        // 13800000001 is already registered on the test server, so submitting is refused before
        // the code is ever checked.
        type(r, R.id.phone_num_txt, "13800000001");
        submit(r, "1234", "pw");
        waitUntil(() -> r.getString(R.string.phone_already_register).equals(lastToast()));
        type(r, R.id.phone_num_txt, "13900000803");
        // The form still holds code "1234", which is wrong for this new number.
        click(r, R.id.register_btn);
        waitUntil(() -> "验证码错误".equals(lastToast()));
        // None of the three failures may start another activity.
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void resetPasswordThenTheNewOneLogsIn() {
        register("13900000804", "old804", "");
        // Clearing the stored user lets the phone login screen open as it would for a signed-out
        // user.
        AppPrefs.getInstance().setUser(null); // signed out again
        RegisterActivity r = open(R.id.find_pwd_btn);
        assertEquals(r.getString(R.string.find_back_pwd), r.titleTxt.getText().toString());
        submit(r, code(r, "13900000804"), "new804");
        waitUntil(() -> r.getString(R.string.modify_pwd_suc).equals(lastToast()) && r.isFinishing());
        // The final login uses the new password, so its success proves that the reset reached the
        // server.
        TestSupport.login("13900000804", "new804");
    }
}
