/*
 * Walks a new account through the data-editing screen reached from its own profile. It covers the
 * phone row, the avatar upload, the birth date, the nick and the signature. Each edit is checked
 * in two places: through the screen or the locally stored user in AppPrefs, and through the
 * server's /user/info or IM profile lookups. Sub-screens are built from the intents the editor
 * launched. Resuming the editor at the end must show the values changed on those sub-screens.
 */
package com.fenlatix.livechat.profile;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.fenlatix.livechat.Accounts;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.DataEditingActivity;
import com.fenlatix.livechat.activity.ModifyNickActivity;
import com.fenlatix.livechat.activity.ModifySignActivity;
import com.fenlatix.livechat.activity.UserInfoActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppPrefs;
import app.util.TimeFormatUtil;

import static com.fenlatix.livechat.TestSupport.click;
import static com.fenlatix.livechat.TestSupport.lastToast;
import static com.fenlatix.livechat.TestSupport.type;
import static com.fenlatix.livechat.TestSupport.waitStarted;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataEditingTest {

    /**
     * Reads the backend's copy of the account's profile through its own session, so the assertions
     * see what was stored and not what the app cached.
     */
    static JsonObject info(JsonObject me) throws Exception {
        return Accounts.as(me, "/user/info").getAsJsonObject();
    }

    @Test
    public void myDataEditsAvatarBirthNickAndSign() throws Exception {
        JsonObject me = Accounts.newUser(1);
        UserInfoActivity profile = SelfTabTest.openOwnProfile(me);
        click(profile, R.id.modify_btn);
        // The screen is built from the intent the profile actually launched, so it receives the
        // same extras the app passes.
        ActivityController<DataEditingActivity> c = Robolectric.buildActivity(DataEditingActivity.class, waitStarted(DataEditingActivity.class)).setup();
        DataEditingActivity a = c.get();
        // The phone field fills in asynchronously, so the test waits before comparing it with the
        // account's phone.
        waitUntil(() -> a.phoneText.length() > 0);
        assertEquals(me.get("phone").getAsString(), a.phoneText.getText().toString());
        // This account already has a phone, so the bind row only shows a toast and starts nothing.
        click(a, R.id.bind_btn);
        assertEquals(a.getString(R.string.you_have_already_bind_phone), lastToast());

        // The property holds the path of a generated 400x400 PNG that the avatar picker uses. The
        // finally block clears it so a later pick doesn't reuse this file.
        System.setProperty("livechat.pick", PhotoTest.picture("face", 400, 400));
        try {
            click(a, R.id.header_btn);
            waitUntil(() -> a.getString(R.string.apply_header).equals(lastToast()));
        } finally {
            System.clearProperty("livechat.pick");
        }
        // The uploaded avatar is stored on the server as a URL under /files/.
        assertTrue(info(me).get("face").getAsString().contains("/files/"));

        click(a, R.id.birth_btn);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May, which the server check below
        // expects as 1995-05-20.
        picker.updateDate(1995, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> a.getString(R.string.commit_birth_suc).equals(lastToast()));
        // The label is compared with the birth date held in AppPrefs, so the local user must have
        // been updated as well as the server.
        assertEquals(TimeFormatUtil.formatChineseDate(AppPrefs.getInstance().getUser().getBirth()), a.birthText.getText().toString());
        // SimpleDateFormat here uses the JVM's default time zone to turn the stored millisecond
        // value back into a calendar date.
        assertEquals("1995-05-20", new java.text.SimpleDateFormat("yyyy-MM-dd").format(info(me).get("birth").getAsLong()));

        click(a, R.id.nick_btn);
        ModifyNickActivity nick = Robolectric.buildActivity(ModifyNickActivity.class, waitStarted(ModifyNickActivity.class)).setup().get();
        // Clearing the field and confirming checks the empty-nick rule, which only toasts and
        // leaves the screen open.
        click(nick, R.id.clear_btn);
        click(nick, R.id.right_view);
        assertEquals(nick.getString(R.string.nick_cant_empty), lastToast());
        type(nick, R.id.nick_txt, "新昵称");
        click(nick, R.id.right_view);
        waitUntil(nick::isFinishing);
        assertEquals("新昵称", AppPrefs.getInstance().getUser().getNick());
        String ids = me.get("userId").getAsString();
        // The IM profile is updated separately from the app's own user, so the test polls it and
        // treats a failed call as not updated yet.
        waitUntil(() -> {
            try {
                return Accounts.call("GET /im/profiles", "ids", ids).toString().contains("新昵称");
            } catch (Exception e) {
                return false;
            }
        });

        click(a, R.id.signature_btn);
        ModifySignActivity sign = Robolectric.buildActivity(ModifySignActivity.class, waitStarted(ModifySignActivity.class)).setup().get();
        type(sign, R.id.sign_txt, "你好");
        click(sign, R.id.right_view);
        waitUntil(sign::isFinishing);
        assertEquals("你好", info(me).get("sign").getAsString());
        // back on the screen, it shows the new nick and sign
        c.pause().resume();
        assertEquals("新昵称", a.nickText.getText().toString());
        assertEquals("你好", a.signatureText.getText().toString());
    }
}
