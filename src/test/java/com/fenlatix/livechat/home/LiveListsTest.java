/*
 * Drives the home screen's live lists against the test server. It logs in, finds each page
 * fragment once the fragment manager holds it, and checks the anchor rows, the null entry that
 * marks the banner slot, paging and refresh, the jumps to profiles, the web and search, and the
 * tab pager. Lists are reached through each fragment's recyclerview and the adapter wrapped inside
 * it. Every check that depends on network replies or timers polls with waitUntil while the main
 * looper is advanced by hand. The tests share the server's accounts, so expected counts are read
 * from the server rather than fixed.
 */
package com.fenlatix.livechat.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenlatix.livechat.Accounts;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.activity.RankActivity;
import com.fenlatix.livechat.activity.SearchActivity;
import com.fenlatix.livechat.activity.UserInfoActivity;
import com.fenlatix.livechat.activity.WebActivity;
import com.fenlatix.livechat.views.BannerView;
import com.fenlatix.livechat.views.BaseRecycleView;
import com.fenlatix.livechat.views.MarqueeView;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import org.robolectric.android.controller.ActivityController;

import app.base.EventBus;
import app.config.AppPrefs;
import app.model.LogoutEvent;

import app.adapter.RecommendAdapter;
import app.home.fragment.HornRecommendFragment;
import app.home.fragment.RecommendFragment;
import app.home.fragment.RecommendFragment2;
import app.home.fragment.NewAnchorFragment;
import app.home.fragment.HotAnchorFragment;

import static com.fenlatix.livechat.TestSupport.click;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveListsTest {

    /**
     * Polls until a fragment of the given type is among those attached to the home activity, then
     * returns it. The one-element array lets the lambda hand its match back out, since a lambda
     * cannot assign a local variable. If several fragments match, the first in the manager's list
     * wins.
     */
    static <T extends Fragment> T page(HomeActivity h, Class<T> type) {
        Object[] found = new Object[1];
        waitUntil(() -> (found[0] = h.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().orElse(null)) != null);
        return type.cast(found[0]);
    }

    /**
     * Needs the fragment's view to exist, because getView() is null before it is created, so call
     * it with a fragment that page() has already returned.
     */
    static BaseRecycleView list(Fragment f) {
        return f.getView().findViewById(R.id.recyclerview);
    }

    /**
     * Moves the main looper's clock forward by the given seconds, running every posted task and
     * timer that falls due in that span.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A new sender with gold (its order marked paid by the test) sends a gift, which makes a horn. */
    static void sendGift(String openId) {
        // The gift is sent as u, so it must come after the login that returns u and the purchase
        // that gives u gold; its receiver is user 10003.
        JsonObject u = Accounts.call("/user/login", "type", "1", "accountValue", openId, "sex", "2").getAsJsonObject();
        Accounts.buyGold(u);
        Accounts.as(u, "/gift/send", "toUserId", "10003", "gid", "1", "count", "1");
    }

    @Test
    public void maleUserGetsFourPagesWithBannerSlotHornsPagingAndProfiles() {
        // The seeded male account lands on the horn recommend page as its first page.
        HomeActivity h = TestSupport.login("13800000002", "123456").get();
        HornRecommendFragment horn = page(h, HornRecommendFragment.class);
        BaseRecycleView rv = list(horn);
        // The recycler wraps the real adapter to add headers. Positions in rv therefore count the
        // headers, while indexes in a do not.
        RecommendAdapter a = (RecommendAdapter) rv.wrapAdapter.inner;
        // the anchors the server lists (the three seeded ones and any that other tests certified)
        int anchors = Accounts.as(Accounts.user(AppPrefs.getInstance().getUser().getUserId(),
                AppPrefs.getInstance().getToken()), "GET /anchor/hot").getAsJsonObject().get("total").getAsInt();
        // There is one more item than there are anchors because the list holds a null banner
        // entry; with 3 anchors the count is 4 and index 2 is the banner.
        waitUntil(() -> a.getItemCount() == anchors + 1);
        assertNull(a.anchors.get(2)); // the banner slot among the anchors
        // isFullRow takes a recycler position, so the header count is added to adapter index 2.
        assertTrue(rv.isFullRow(rv.getHeaderCount() + 2));

        // the horn marquee polls from the start: a gift sent now shows up
        MarqueeView marquee = rv.headers.get(0).findViewById(R.id.marquee_view);
        sendGift("i9-horn-sender");
        // small steps: the next poll, 2 s after a horn shows, comes back empty and clears the marquee
        waitUntil(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return marquee.getChildCount() > 0; });

        // The server has no second page, so load-more ends with the none_more toast. A refresh
        // must then rebuild the same count rather than append to it.
        SmartRefreshLayout refresh = horn.getView().findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        assertEquals(h.getString(R.string.none_more), TestSupport.lastToast());
        refresh.autoRefresh();
        waitUntil(() -> a.getItemCount() == anchors + 1);

        // Recycler position 1 is adapter index 0 only while the marquee is the single header.
        long first = a.anchors.get(0).getUserId();
        waitUntil(() -> rv.findViewHolderForAdapterPosition(1) != null);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent profile = TestSupport.waitStarted(UserInfoActivity.class);
        // The profile receives the user as a JSON string, so the check looks for its userId field.
        assertTrue(profile.getStringExtra("user").contains("\"userId\":" + first));

        ViewPager pager = h.findViewById(R.id.content_viewpager);
        Class<?>[] pages = {HornRecommendFragment.class, NewAnchorFragment.class, HotAnchorFragment.class, RecommendFragment2.class};
        int[] tabs = {R.id.recommend_txt, R.id.new_txt, R.id.hot_txt, R.id.follow_txt};
        // Clicks the tabs from last to first so that every click changes the page. Each step
        // checks the pager index, the fragment the pager's adapter holds at that index, and that
        // the clicked tab's text turned white.
        for (int i = 3; i >= 0; i--) {
            click(h, tabs[i]);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(pages[i].isInstance(((app.adapter.FragmentListAdapter) pager.getAdapter()).getItem(i)));
            assertEquals(h.getResources().getColor(R.color.white), ((android.widget.TextView) h.findViewById(tabs[i])).getCurrentTextColor());
        }
        // The hot page has no banner slot, so its count equals the anchor total exactly.
        HotAnchorFragment hot = page(h, HotAnchorFragment.class);
        waitUntil(() -> list(hot).wrapAdapter.getItemCount() == anchors);

        click(h, R.id.tab1_search);
        TestSupport.waitStarted(SearchActivity.class);
    }

    @Test
    public void aOneAnchorPageShowsItsBannerSlotAsTheBanner() {
        // a new man who has blocked every anchor but one
        JsonObject man = Accounts.newUser(1);
        // Fetches up to 1000 anchors in one page and blocks every one after the first, so only one
        // anchor stays visible to this user.
        com.google.gson.JsonArray all = Accounts.as(man, "GET /anchor/hot", "pageSize", "1000").getAsJsonObject().getAsJsonArray("data");
        for (int i = 1; i < all.size(); i++) {
            Accounts.as(man, "/black/add", "toUserId", all.get(i).getAsJsonObject().get("userId").getAsString());
        }
        HomeActivity h = TestSupport.login(man.get("phone").getAsString(), "123456").get();
        BaseRecycleView rv = list(page(h, HornRecommendFragment.class));
        RecommendAdapter a = (RecommendAdapter) rv.wrapAdapter.inner;
        // Two items are expected: the single anchor and the banner slot after it. With only one
        // anchor the slot falls at index 1 instead of 2.
        waitUntil(() -> a.getItemCount() == 2 && rv.findViewHolderForAdapterPosition(rv.getHeaderCount() + 1) != null);
        assertNull(a.anchors.get(1));
        // The null entry is rendered by BannerHolder, so that position shows the banner rather
        // than an anchor row.
        assertTrue(rv.findViewHolderForAdapterPosition(rv.getHeaderCount() + 1) instanceof RecommendAdapter.BannerHolder);
    }

    @Test
    public void anchorPagesPulledEmptyShowNoOldRows() {
        JsonObject me = Accounts.newUser(1);
        HomeActivity h = TestSupport.login(me.get("phone").getAsString(), "123456").get();
        java.util.List<BaseRecycleView> lists = new java.util.ArrayList<>();
        for (Class<? extends Fragment> p : java.util.Arrays.asList(HornRecommendFragment.class, NewAnchorFragment.class, HotAnchorFragment.class, RecommendFragment2.class)) {
            BaseRecycleView rv = list(page(h, p));
            // rows are shown, and the refresh header is in place (it is added once the page is attached)
            waitUntil(() -> rv.findViewHolderForAdapterPosition(rv.getHeaderCount()) != null && ((SmartRefreshLayout) rv.getParent()).getChildCount() > 1);
            // Each list is kept so it can be pulled again after the server state changes.
            lists.add(rv);
        }
        // the user blocks every anchor elsewhere, then pulls each page again: each comes back empty
        for (com.google.gson.JsonElement a : Accounts.as(me, "GET /anchor/hot", "pageSize", "100").getAsJsonObject().getAsJsonArray("data")) {
            Accounts.as(me, "/black/add", "toUserId", a.getAsJsonObject().get("userId").getAsString());
        }
        for (BaseRecycleView rv : lists) {
            SmartRefreshLayout refresh = (SmartRefreshLayout) rv.getParent();
            refresh.autoRefresh();
            // Child 1 of the refresh layout is the refresh header. Once it is gone, the first row
            // position must be empty rather than hold a row from before.
            waitUntil(() -> refresh.getChildAt(1).getVisibility() == View.GONE); // the pull has finished
            assertNull(rv.findViewHolderForAdapterPosition(rv.getHeaderCount()));
        }
    }

    @Test
    public void femaleUserPageHasBannerJumpsAndAMarqueeThatRunsOnlyWhenShown() {
        // The controller is kept so the activity can be driven through pause, stop and destroy at
        // the end.
        ActivityController<HomeActivity> home = TestSupport.login("13800000003", "123456");
        HomeActivity h = home.get();
        // The seeded female account's first page is RecommendFragment.
        RecommendFragment rf = page(h, RecommendFragment.class);
        // At least three users and a bound banner holder are needed, since index 2 of users is the
        // null banner slot.
        waitUntil(() -> rf.users.size() >= 3 && rf.adapter.bannerHolder != null);
        assertNull(rf.users.get(2));
        BannerView banner = rf.adapter.bannerHolder.itemView.findViewById(R.id.banner_view);
        // Three adverts come from the seeded data. Each advert's jumpType decides where a click on
        // it goes.
        waitUntil(() -> banner.adverts.size() == 3);
        banner.banner.getChildAt(0).performClick(); // the first advert, jumpType 1: the web page
        Intent web = TestSupport.waitStarted(WebActivity.class);
        assertEquals(banner.adverts.get(0).getJumpTo(), web.getStringExtra("url"));
        // Positions 1 and 2 are reached by calling the banner's click listener directly, because
        // only the first advert's view is clicked.
        BannerView.BannerClickListener clicks = banner.new BannerClickListener();
        clicks.OnBannerClick(1); // jumpType 3 "rank"
        TestSupport.waitStarted(RankActivity.class);
        clicks.OnBannerClick(2); // jumpType 2: no browser on this device
        assertEquals(h.getString(R.string.please_download_browser), TestSupport.lastToast());

        // The row at position 1 holds users index 0.
        rf.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent profile = TestSupport.waitStarted(UserInfoActivity.class);
        assertTrue(profile.getStringExtra("user").contains("\"userId\":" + rf.users.get(0).getUserId()));

        // the marquee is paused while the live tab is hidden and runs again when it is shown
        click(h, R.id.user_btn);
        waitUntil(() -> rf.marqueeView.paused);
        click(h, R.id.live_btn);
        waitUntil(() -> !rf.marqueeView.paused);
        click(h, R.id.tab2_search);
        TestSupport.waitStarted(SearchActivity.class);

        // logging out closes Home while the banner plays; its next turn loads nothing
        EventBus.post(new LogoutEvent());
        // isFinishing only means finish was called. The controller then drives the rest of the
        // lifecycle so the activity is really destroyed.
        waitUntil(h::isFinishing);
        home.pause().stop().destroy();
        // Three seconds of main-looper time let the banner's next turn run after destroy. The test
        // passes as long as that turn throws nothing.
        idle(3);
    }
}
