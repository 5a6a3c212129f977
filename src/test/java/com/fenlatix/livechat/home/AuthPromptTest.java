/*
 * Verifies the authentication prompt shown on the home screen after sign-in and where its
 * certification button leads. prompt waits until the popup panel fragment is added and its dialog
 * is showing. Each test clears AuthenticationDialog.instance first so a dialog held from an
 * earlier test does not carry over. The QQ test steers sign-in through system properties for
 * openid and gender, which it always clears in finally.
 */
package com.fenlatix.livechat.home;

import android.app.Dialog;
import android.content.Intent;

import com.fenlatix.livechat.Accounts;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.BindPhoneActivity;
import com.fenlatix.livechat.activity.CertificationActivity;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.activity.LoginActivity;
import com.fenlatix.livechat.activity.LoginTypeActivity;
import com.fenlatix.livechat.activity.SettingActivity;
import com.fenlatix.livechat.anchor.ChargeSettingTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppPrefs;
import app.dialog.AuthenticationDialog;

import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AuthPromptTest {

    static Dialog prompt(HomeActivity h) {
        // All three checks are needed: the fragment can be added before its dialog exists or
        // before that dialog is shown.
        waitUntil(() -> h.popupPanel.isAdded() && h.popupPanel.getDialog() != null && h.popupPanel.getDialog().isShowing());
        return h.popupPanel.getDialog();
    }

    @Test
    public void unverifiedFemaleWithPhoneGoesToCertification() {
        AuthenticationDialog.instance = null;
        HomeActivity h = TestSupport.login("13800000006", "123456").get();
        Dialog d = prompt(h);
        // Waits until the login has been saved, which shows as the phone becoming the session key,
        // before tapping.
        waitUntil(() -> "13800000006".equals(AppPrefs.getInstance().getSessionKey()));
        d.findViewById(R.id.certification_btn).performClick();
        TestSupport.waitStarted(CertificationActivity.class);
        // With a phone bound, choosing certification opens that screen and closes the prompt.
        assertFalse(d.isShowing());
    }

    /** A QQ sign-in has no bound phone: the prompt sends to BindPhoneActivity and stays; anchor state 2 prompts again. */
    @Test
    public void withoutPhoneThePromptBindsFirstAndCloseDismisses() {
        AuthenticationDialog.instance = null;
        System.setProperty("livechat.qq.openid", "i9-auth-female");
        System.setProperty("livechat.qq.gender", "女");
        try {
            TestSupport.click(TestSupport.launch(), R.id.qq_btn);
            HomeActivity h = Robolectric.buildActivity(HomeActivity.class, TestSupport.waitStarted(HomeActivity.class)).setup().get();
            Dialog d = prompt(h);
            waitUntil(() -> AppPrefs.getInstance().getSessionKey() != null);
            d.findViewById(R.id.certification_btn).performClick();
            TestSupport.waitStarted(BindPhoneActivity.class);
            // Unlike the phone case, being sent to phone binding leaves the prompt open until it
            // is closed.
            assertTrue(d.isShowing());
            d.findViewById(R.id.btn_close).performClick();
            waitUntil(() -> !d.isShowing());

            // the certification is submitted and reviewed to state 2: the next start prompts with that state
            long id = AppPrefs.getInstance().getUser().getUserId();
            // Submits certification straight through the API with the app's current token; the
            // server review then sets anchor state 2.
            Accounts.as(Accounts.user(id, AppPrefs.getInstance().getToken()), "/anchor/certify", "videoUrl", "http://127.0.0.1/v.mp4");
            TestSupport.server().reviewCertification(id, 2);
            LoginTypeActivity again = TestSupport.launch();
            // its stored session signs in first; a QQ sign-in racing it could leave the older userSig's IM logged in (kicked later)
            waitUntil(() -> again.isFinishing() || TestSupport.lastToast() != null);
            while (TestSupport.nextStarted() != null) ;
            TestSupport.click(again, R.id.qq_btn);
            Intent home = TestSupport.waitStarted(HomeActivity.class);
            HomeActivity h2 = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
            prompt(h2);
            // Both the panel and the stored prefs carry state 2 from the review.
            assertEquals(2, h2.popupPanel.anchorState.getState());
            assertEquals(2, AppPrefs.getInstance().getAnchorState().getState());

            // she logs out, and a new female account logs in on the same phone: no record of hers is shown
            prompt(h2).findViewById(R.id.btn_close).performClick();
            ChargeSettingTest.openRow(h2, "shezhi");
            TestSupport.click(Robolectric.buildActivity(SettingActivity.class, TestSupport.waitStarted(SettingActivity.class)).setup().get(), R.id.logout_btn);
            LoginTypeActivity launcher = Robolectric.buildActivity(LoginTypeActivity.class, TestSupport.waitStarted(LoginTypeActivity.class)).setup().get();
            TestSupport.click(launcher, R.id.phone_btn);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, TestSupport.waitStarted(LoginActivity.class)).setup().get();
            String phone = Accounts.newUser(2).get("phone").getAsString();
            HomeActivity h3 = TestSupport.login(login, phone, "123456").get();
            Dialog d3 = prompt(h3);
            // The new account has no anchor state, so nothing from the previous account appears in
            // the panel.
            assertNull(h3.popupPanel.anchorState);
            waitUntil(() -> phone.equals(AppPrefs.getInstance().getSessionKey()));
            d3.findViewById(R.id.certification_btn).performClick();
            Intent certIntent = TestSupport.waitStarted(CertificationActivity.class);
            // Without the anchor extra the certification screen starts fresh, with recording
            // enabled.
            assertFalse(certIntent.hasExtra("anchor"));
            CertificationActivity cert = Robolectric.buildActivity(CertificationActivity.class, certIntent).setup().get();
            assertTrue(cert.recordBtn.isEnabled());
        } finally {
            // Cleared in finally so later tests sign in without these overrides, even when an
            // assertion fails.
            System.clearProperty("livechat.qq.openid");
            System.clearProperty("livechat.qq.gender");
        }
    }
}
