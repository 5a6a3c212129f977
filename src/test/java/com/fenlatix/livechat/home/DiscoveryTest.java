/*
 * Covers the discovery screens: the swipe card stack on the luck tab, search by id, and the fans,
 * follows, viewers, blacklist and rank lists. Setup mostly goes straight to the server through
 * Accounts as other users; then the screen under test is built with Robolectric and checked once
 * its asynchronous loads land. openProfileOf taps the first row of a list and checks that the
 * opened profile is the expected user. Two checks also confirm that a pull-to-refresh that fails
 * or comes back empty clears the rows already shown.
 */
package com.fenlatix.livechat.home;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenlatix.livechat.Accounts;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.BlacklistActivity;
import com.fenlatix.livechat.activity.FansAndFollowsActivity;
import com.fenlatix.livechat.activity.FollowActivity;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.activity.LookActivity;
import com.fenlatix.livechat.activity.RankActivity;
import com.fenlatix.livechat.activity.SearchActivity;
import com.fenlatix.livechat.activity.UserInfoActivity;
import com.fenlatix.livechat.views.CardGroupView;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppPrefs;
import app.home.fragment.LuckFragment;

import static com.fenlatix.livechat.TestSupport.click;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    static void openProfileOf(RecyclerView list, long userId) {
        // Rows bind asynchronously, so the first view holder is awaited before it is tapped.
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The profile's user extra is JSON; a substring match on userId avoids parsing it.
        assertTrue(TestSupport.waitStarted(UserInfoActivity.class).getStringExtra("user").contains("\"userId\":" + userId));
    }

    @Test
    public void luckCardsFollowSkipReportAndReload() {
        HomeActivity h = TestSupport.login("13800000001", "123456").get();
        click(h, R.id.fate_btn);
        LuckFragment luck = LiveListsTest.page(h, LuckFragment.class);
        CardGroupView cards = luck.cardGroup;
        waitUntil(() -> cards.getCardSize() > 0);
        android.view.View followed = cards.getTopCard();
        // This button follows the top card: the card leaves the stack and a success toast appears.
        click(h, R.id.follow2_btn);
        // idle runs inside the wait so the card's exit and the follow request get time to finish.
        waitUntil(() -> { LiveListsTest.idle(1); return h.getString(R.string.follow_suc).equals(TestSupport.lastToast()); });
        assertNull(followed.getParent());
        // Resetting toasts lets the skip step assert that none appears.
        org.robolectric.shadows.ShadowToast.reset();
        android.view.View skipped = cards.getTopCard();
        click(h, R.id.follow1_btn); // skip: the card goes, no follow is sent
        LiveListsTest.idle(1);
        assertNull(skipped.getParent());
        assertNull(TestSupport.lastToast());
        android.view.View tapped = cards.getTopCard();
        TestSupport.tap(tapped); // a tap without a drag leaves the card in place
        LiveListsTest.idle(1);
        // After a plain tap the same card is still on top.
        assertSame(tapped, cards.getTopCard());
        // a stack run low is refilled from luckUrl (batches of up to 10)
        waitUntil(() -> cards.getCardSize() > 3);
        cards.getTopCard().findViewById(R.id.report_btn).performClick();
        assertTrue(luck.reportDialog.isShowing());
    }

    @Test
    public void searchByIdOpensTheProfileOrSaysUnknown() {
        HomeActivity h = TestSupport.login("13800000001", "123456").get();
        click(h, R.id.tab1_search);
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, TestSupport.waitStarted(SearchActivity.class)).setup().get();
        click(s, R.id.search_btn); // empty: nothing is asked
        TestSupport.type(s, R.id.input, "123456789012345678901");
        click(s, R.id.search_btn); // longer than any id: nothing is asked either
        // Neither the empty input nor the 21-digit input started any screen.
        assertNull(TestSupport.nextStarted());
        TestSupport.type(s, R.id.input, "99999");
        click(s, R.id.search_btn);
        // An id with no account yields a toast instead of a profile.
        waitUntil(() -> "用户不存在".equals(TestSupport.lastToast()));
        TestSupport.type(s, R.id.input, "10004");
        click(s, R.id.search_btn);
        assertTrue(TestSupport.waitStarted(UserInfoActivity.class).getStringExtra("user").contains("\"userId\":10004"));
    }

    @Test
    public void fansFollowsLooksBlacklistAndRanks() {
        // Builds state around 10006: 10004 follows it, 10003 views its profile, and after the app
        // login 10006 blacklists 10005.
        Accounts.as(Accounts.login("13800000004"), "/user/follow", "toUserId", "10006");
        Accounts.as(Accounts.login("13800000003"), "/user/info", "toUserId", "10006");
        TestSupport.login("13800000006", "123456");
        // Reuses the token the app login just stored for 10006.
        Accounts.as(Accounts.user(10006, AppPrefs.getInstance().getToken()), "/black/add", "toUserId", "10005");

        Intent fans = new Intent().putExtra("toUserId", 10006L);
        FansAndFollowsActivity f = Robolectric.buildActivity(FansAndFollowsActivity.class, fans).setup().get();
        TextView fansTab = f.findViewById(R.id.fans_txt), followTab = f.findViewById(R.id.follow_txt);
        waitUntil(() -> fansTab.getText().toString().startsWith("粉丝(") && followTab.getText().toString().startsWith("关注("));
        // Strips every non-digit from the label, e.g. a fans label with count 3 becomes 3, then
        // requires at least one fan.
        assertTrue(Integer.parseInt(fansTab.getText().toString().replaceAll("\\D", "")) >= 1);
        openProfileOf(f.findViewById(R.id.fans_list), 10004);

        LookActivity look = Robolectric.buildActivity(LookActivity.class).setup().get();
        openProfileOf(look.findViewById(R.id.lookList), 10003);

        BlacklistActivity b = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
        // Exactly one user is blocked; cancelling removes it and shows the cancel success toast.
        waitUntil(() -> b.users.size() == 1);
        RecyclerView rows = b.findViewById(R.id.blackList);
        waitUntil(() -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cancel_btn).performClick();
        waitUntil(() -> b.users.isEmpty());
        assertEquals(h(b, R.string.cancel_suc), TestSupport.lastToast());

        RankActivity r = Robolectric.buildActivity(RankActivity.class).setup().get();
        click(r, R.id.rank3_txt);
        // The third tab selects page index 2 of the five rank pages.
        assertEquals(2, ((ViewPager) r.findViewById(R.id.content_viewpager)).getCurrentItem());
        assertEquals(5, r.fragments.size());
        assertTrue(Robolectric.buildActivity(FollowActivity.class).setup().get().followAdapter != null);

        // a pull-down on the looks that fails (the session has ended) leaves no old row to tap
        Accounts.call("/user/logout", "token", AppPrefs.getInstance().getToken());
        RecyclerView lookRows = look.findViewById(R.id.lookList);
        ((SmartRefreshLayout) look.findViewById(R.id.refreshLayout)).autoRefresh();
        // A failed refresh must empty the list rather than keep the old rows.
        waitUntil(() -> lookRows.getChildCount() == 0);
    }

    @Test
    public void ownFansAndFollowsPulledEmptyShowNoOldRows() {
        // Fresh accounts keep these counts apart from seeded data.
        JsonObject me = Accounts.newUser(1), fan = Accounts.newUser(2);
        String myId = me.get("userId").getAsString();
        Accounts.as(fan, "/user/follow", "toUserId", myId);
        Accounts.as(me, "/user/follow", "toUserId", "10003");
        TestSupport.login(me.get("phone").getAsString(), "123456");
        FansAndFollowsActivity f = Robolectric.buildActivity(FansAndFollowsActivity.class,
                new Intent().putExtra("toUserId", Long.parseLong(myId))).setup().get();
        RecyclerView fans = f.findViewById(R.id.fans_list), follows = f.findViewById(R.id.recyclerview);
        // Both lists must first show a row, so that their clearing afterwards can be observed.
        waitUntil(() -> fans.findViewHolderForAdapterPosition(0) != null && follows.findViewHolderForAdapterPosition(0) != null);

        // the fan leaves and the user unfollows elsewhere; both lists are pulled again and come back empty
        Accounts.as(fan, "/user/unfollow", "toUserId", myId);
        Accounts.as(me, "/user/unfollow", "toUserId", "10003");
        ((SmartRefreshLayout) fans.getParent()).autoRefresh();
        ((SmartRefreshLayout) follows.getParent()).autoRefresh();
        // Zero counts show both pulls have answered; one more idle lets the adapters drop their
        // rows.
        waitUntil(() -> f.fansText.getText().toString().equals("粉丝(0)") && f.followText.getText().toString().equals("关注(0)"));
        LiveListsTest.idle(1);
        assertNull(fans.findViewHolderForAdapterPosition(0));
        assertNull(follows.findViewHolderForAdapterPosition(0));
    }

    static String h(android.app.Activity a, int id) {
        return a.getString(id);
    }
}
