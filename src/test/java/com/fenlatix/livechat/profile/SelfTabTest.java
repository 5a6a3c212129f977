/*
 * Tests the Me tab of the home screen. It checks that the tab shows the logged-in user's nick,
 * age, id and gold, that a gold purchase plus a PaySuccessEvent refreshes the gold, and that each
 * row or button starts the expected screen. A second test checks which rows a type-2 account sees
 * and how the certification row reacts as the user's face, auth and sex change. The helpers here
 * are also used by other profile tests to reach the Me tab or the user's own profile.
 */
package com.fenlatix.livechat.profile;

import android.content.Intent;
import android.view.View;

import com.fenlatix.livechat.Accounts;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.BalanceActivity;
import com.fenlatix.livechat.activity.BlacklistActivity;
import com.fenlatix.livechat.activity.CertificationActivity;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.activity.SettingActivity;
import com.fenlatix.livechat.activity.UserInfoActivity;
import com.fenlatix.livechat.activity.Web2Activity;
import com.fenlatix.livechat.bean.User;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.base.EventBus;
import app.config.AppPrefs;
import app.home.fragment.SelfFragment;
import app.model.PaySuccessEvent;
import app.ui.self.SelfItemView;
import app.util.TimeFormatUtil;

import static com.fenlatix.livechat.TestSupport.click;
import static com.fenlatix.livechat.TestSupport.lastToast;
import static com.fenlatix.livechat.TestSupport.waitStarted;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SelfTabTest {

    /**
     * Logs in with the account's phone and the shared test password, switches to the Me tab, and
     * returns only once its rows and gold text have loaded.
     */
    static SelfFragment openMeTab(JsonObject user) {
        HomeActivity h = TestSupport.login(user.get("phone").getAsString(), "123456").get();
        click(h, R.id.user_btn);
        SelfFragment f = (SelfFragment) h.fragments.get(R.id.user_btn);
        waitUntil(() -> f.contentLayout.getChildCount() > 0 && f.goldTxt.length() > 0);
        return f;
    }

    /** Opens the own profile from the Me tab's avatar. */
    static UserInfoActivity openOwnProfile(JsonObject user) {
        // The profile is built from the intent the avatar click started, so it gets the same user
        // extra the app passes.
        click(openMeTab(user).getActivity(), R.id.self_btn);
        return Robolectric.buildActivity(UserInfoActivity.class, waitStarted(UserInfoActivity.class)).setup().get();
    }

    /**
     * Finds a row by its item name with a linear scan, assuming every child is a SelfItemView. A
     * missing row fails the test with the name it looked for.
     */
    public static SelfItemView row(SelfFragment f, String name) {
        for (int i = 0; i < f.contentLayout.getChildCount(); i++) {
            SelfItemView v = (SelfItemView) f.contentLayout.getChildAt(i);
            if (v.item.getName().equals(name)) return v;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void meTabShowsTheUserAndGoldAndOpensEachScreen() throws Exception {
        JsonObject account = Accounts.newUser(1);
        SelfFragment f = openMeTab(account);
        User me = AppPrefs.getInstance().getUser();
        // The level image is set asynchronously, so the test waits for it before reading the other
        // fields.
        waitUntil(() -> f.levelImg.getDrawable() != null);
        assertEquals(me.getNick(), f.nickTxt.getText().toString());
        assertEquals(TimeFormatUtil.getYearsSince(me.getBirth()), f.ageTxt.getText().toString());
        // The {0} placeholder in the resource is filled with the user's id, just as the fragment
        // renders it.
        assertEquals(f.getString(R.string.self_id).replace("{0}", "" + me.getUserId()), f.idTxt.getText().toString());
        // A new account starts with 0 gold.
        assertEquals(f.getString(R.string.flower_gold).replace("{0}", "0"), f.goldTxt.getText().toString());

        // a paid gold pack and the balance refresh event reload the gold
        Accounts.buyGold(account);
        // The purchase alone is not shown. Posting the event is what makes the tab reload the
        // gold, which then reads 60.
        EventBus.post(new PaySuccessEvent());
        waitUntil(() -> f.goldTxt.getText().toString().equals(f.getString(R.string.flower_gold).replace("{0}", "60")));

        row(f, "我的账户").itemLayout.performClick();
        String url = waitStarted(Web2Activity.class).getStringExtra("url");
        // The account page URL must carry both the user id and the current session token.
        assertTrue(url, url.contains("myAccount?userId=" + me.getUserId() + "&token=" + AppPrefs.getInstance().getToken()));
        row(f, "黑名单").itemLayout.performClick();
        waitStarted(BlacklistActivity.class);
        click(f.getActivity(), R.id.recharge_btn);
        waitStarted(BalanceActivity.class);
        // The top bar's right button opens the settings screen.
        f.topBar.findViewById(R.id.right_view).performClick();
        waitStarted(SettingActivity.class);
        click(f.getActivity(), R.id.self_btn);
        Intent own = waitStarted(UserInfoActivity.class);
        // The user extra is JSON, and it must parse back to the logged-in user's id.
        assertEquals(me.getUserId(), User.parseFromJson(own.getStringExtra("user")).getUserId());
    }

    @Test
    public void rowsFollowTheCertificationRules() throws Exception {
        SelfFragment f = openMeTab(Accounts.newUser(2));
        User me = AppPrefs.getInstance().getUser();
        // a phone account has its session key: no bind row; not certified: no charge row
        assertEquals(View.GONE, row(f, "绑定手机").getVisibility());
        assertEquals(View.GONE, row(f, "收费设置").getVisibility());
        SelfItemView cert = row(f, "主播认证");
        assertEquals(View.VISIBLE, cert.getVisibility());
        cert.itemLayout.performClick();
        waitStarted(CertificationActivity.class);

        // Each change below is kept for the next click, so each new toast shows that its rule is
        // checked before the earlier ones: sex before auth, and auth before the default-face
        // check.
        me.setFace("http://images.example/image/default_face.jpg");
        cert.itemLayout.performClick();
        assertEquals(f.getString(R.string.upload_header_before), lastToast());
        me.setAuth(1);
        cert.itemLayout.performClick();
        assertEquals(f.getString(R.string.applying), lastToast());
        me.setSex((byte) 1);
        cert.itemLayout.performClick();
        assertEquals(f.getString(R.string.not_need_apply), lastToast());
        // None of the three refused clicks may have started an activity.
        assertEquals(null, TestSupport.nextStarted());
    }
}
