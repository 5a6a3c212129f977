/*
 * Exercises the base-info editor reached with a plain intent. It is prefilled with the account's
 * nick. The test drives the type picker, the age dialog and the avatar upload, then commits. The
 * type screen is first confirmed while its list is still pending, then used to pick up to three
 * types and to clear them again. Its result is delivered back to the editor by hand each time. The
 * commit must finish the editor, and the server must hold the new nick, the uploaded face URL and
 * a birth date that gives the picked age.
 */
package com.fenlatix.livechat.profile;

import android.content.Intent;
import android.widget.NumberPicker;

import com.fenlatix.livechat.Accounts;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.EditBaseInfoActivity;
import com.fenlatix.livechat.activity.GirlTypeActivity;
import com.fenlatix.livechat.views.TopBar;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.fenlatix.livechat.TestSupport.click;
import static com.fenlatix.livechat.TestSupport.lastToast;
import static com.fenlatix.livechat.TestSupport.type;
import static com.fenlatix.livechat.TestSupport.waitStarted;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditBaseInfoTest {

    @Test
    public void editModeSavesNickAgeTypesAndAvatar() throws Exception {
        JsonObject me = Accounts.newUser(1);
        TestSupport.login(me.get("phone").getAsString(), "123456");
        // No extras are passed. The nick field must still show the logged-in account's nick.
        EditBaseInfoActivity a = Robolectric.buildActivity(EditBaseInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditBaseInfoActivity.class)).setup().get();
        assertEquals(me.get("nick").getAsString(), a.nickEdit.getText().toString());

        // the type row confirmed before its list has arrived (the backend answers once the test lets
        // go of it): the screen just closes
        click(a, R.id.layout2);
        // The type screen is both built and confirmed inside the lock, so it finishes before any
        // list can arrive. Leaving the block lets the pending server reply go through.
        synchronized (TestSupport.server()) {
            GirlTypeActivity early = Robolectric.buildActivity(GirlTypeActivity.class, waitStarted(GirlTypeActivity.class)).setup().get();
            early.topBar.findViewById(R.id.right_view).performClick();
            assertTrue(early.isFinishing());
        }

        // the type row: at most three, confirm hands them back
        click(a, R.id.layout2);
        Intent typeIntent = waitStarted(GirlTypeActivity.class);
        GirlTypeActivity types = Robolectric.buildActivity(GirlTypeActivity.class, typeIntent).setup().get();
        // The server offers four types, and they appear as four child views once loaded.
        waitUntil(() -> types.typeList.getChildCount() == 4);
        // Tapping all four checks the first three. The fourth is refused with the up-to-three
        // toast.
        for (int i = 0; i < 4; i++) types.typeList.getChildAt(i).performClick();
        assertEquals(types.getString(R.string.choose_up_to_3_items), lastToast());
        types.topBar.findViewById(R.id.right_view).performClick();
        assertTrue(types.isFinishing());
        // The test delivers the type screen's result code and intent to the editor itself through
        // receiveResult, which is how the editor's likeTypes gets filled.
        shadowOf(a).receiveResult(typeIntent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals(3, a.likeTypes.size());
        assertEquals("温柔", a.likeTypeText.getText().toString());

        // all three unchecked again: no type is handed back
        click(a, R.id.layout2);
        Intent againIntent = waitStarted(GirlTypeActivity.class);
        GirlTypeActivity again = Robolectric.buildActivity(GirlTypeActivity.class, againIntent).setup().get();
        waitUntil(() -> again.typeList.getChildCount() == 4);
        // These are the same three rows checked before, so tapping them again unchecks every type
        // and the confirm hands back an empty selection.
        for (int i = 0; i < 3; i++) again.typeList.getChildAt(i).performClick();
        again.topBar.findViewById(R.id.right_view).performClick();
        shadowOf(a).receiveResult(againIntent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertEquals(0, a.likeTypes.size());
        // With nothing chosen, the type label falls back to an empty string.
        assertEquals("", a.likeTypeText.getText().toString());

        // the age picker: 18 + the picked index
        click(a, R.id.layout3);
        android.app.Dialog ages = ShadowDialog.getLatestDialog();
        ((NumberPicker) findPicker(ages.getWindow().getDecorView())).setValue(7);
        ((TopBar) ages.findViewById(R.id.topbar)).findViewById(R.id.right_view).performClick();
        assertEquals("25", a.ageText.getText().toString());

        System.setProperty("livechat.pick", PhotoTest.picture("head", 400, 400));
        try {
            click(a, R.id.header_img);
            // headerUrl stays empty until the picked image has been uploaded, so waiting on it
            // orders the upload before the commit.
            waitUntil(() -> a.headerUrl.length() > 0);
        } finally {
            System.clearProperty("livechat.pick");
        }
        type(a, R.id.nick_txt, "改名");
        click(a, R.id.commit_btn);
        waitUntil(a::isFinishing);
        assertEquals(a.getString(R.string.modify_suc), lastToast());
        JsonObject info = Accounts.as(me, "/user/info").getAsJsonObject();
        assertEquals("改名", info.get("nick").getAsString());
        assertEquals(a.headerUrl, info.get("face").getAsString());
        // The server keeps a birth timestamp and not an age, so converting it back must give 25
        // again.
        assertEquals(app.util.TimeFormatUtil.getYearsSince(info.get("birth").getAsLong()), "25");
    }

    /**
     * Depth-first search of a view tree for the first NumberPicker in child order. It returns the
     * view itself when that is a picker and null when no picker is found anywhere below it.
     */
    static android.view.View findPicker(android.view.View v) {
        if (v instanceof NumberPicker) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = findPicker(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
