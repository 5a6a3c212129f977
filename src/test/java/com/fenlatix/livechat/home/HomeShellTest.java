/*
 * Checks the home screen's bottom tabs and unread badge, and its layout when the server reports
 * the pending config. unread sums the unread counts of every IM conversation, which is the number
 * the badge is compared against. The pending test turns the server flag on and always turns it off
 * in finally, so other tests see the normal home.
 */
package com.fenlatix.livechat.home;

import android.view.View;

import com.fenlatix.livechat.Accounts;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.HomeActivity;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.home.fragment.LuckFragment;
import app.home.fragment.UserListFragment;

import static com.fenlatix.livechat.TestSupport.click;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeShellTest {

    static int unread() {
        int n = 0;
        // Sums over every conversation, so it counts messages from anyone, not only the two
        // senders set up here.
        for (TIMConversation c : TIMManager.getInstance().getConversationList()) n += c.getUnreadMessageNum();
        return n;
    }

    @Test
    public void tabsSwitchWithPressedIconAndBadgeSumsUnread() {
        TestSupport.server();
        // two other users write to 李四 (10002): one looks at the profile, one sends a text
        Accounts.as(Accounts.login("13800000004"), "/user/info", "toUserId", "10002");
        // Two other accounts act on 10002; the test then waits until at least two conversations
        // exist.
        Accounts.as(Accounts.login("13800000003"), "/msg/send", "toUserId", "10002", "type", "1", "content", "{\"text\":\"hi\"}");
        ActivityController<HomeActivity> c = TestSupport.login("13800000002", "123456");
        HomeActivity h = c.get();
        waitUntil(() -> TIMManager.getInstance().getConversationList().size() >= 2);
        int sum = unread();
        assertTrue(sum >= 2);
        // The pause and resume come before the badge check, so the badge compared with sum is the
        // one shown after resuming.
        c.pause().resume();
        assertEquals(View.VISIBLE, h.unreadCountTxt.getVisibility());
        assertEquals(String.valueOf(sum), h.unreadCountTxt.getText().toString());

        click(h, R.id.msg_btn);
        waitUntil(() -> h.fragments.get(R.id.msg_btn).isVisible());
        // Only the selected tab shows its pressed icon and text colour; the others show the normal
        // ones.
        assertEquals(R.mipmap.ic_message_press, shadowOf(h.messageImg.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_live_normal, shadowOf(h.liveImg.getDrawable()).getCreatedFromResId());
        assertEquals(h.getResources().getColor(R.color.home_bottom_bar_txt_press), h.messageTxt.getCurrentTextColor());
        assertEquals(h.getResources().getColor(R.color.home_bottom_bar_txt_normal), h.liveTxt.getCurrentTextColor());
        click(h, R.id.fate_btn);
        waitUntil(() -> h.fragments.get(R.id.fate_btn).isVisible());
        // Switching tabs hides the previous fragment rather than removing it.
        assertTrue(h.fragments.get(R.id.msg_btn).isHidden());
        assertEquals(R.mipmap.ic_luck_press, shadowOf(h.fateImg.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pendingConfigOpensOnTheLuckTabReadingLoveWithTheUserList() {
        TestSupport.server().setPending(true);
        try {
            HomeActivity h = TestSupport.login("13800000001", "123456").get();
            // In pending mode the live tab is labelled with the love string, and home opens on the
            // luck tab.
            assertEquals(h.getString(R.string.love), h.liveTxt.getText().toString());
            assertTrue(h.fragments.get(R.id.fate_btn) instanceof LuckFragment);
            assertTrue(h.fragments.get(R.id.fate_btn).isVisible());
            assertEquals(R.mipmap.ic_luck_press, shadowOf(h.fateImg.getDrawable()).getCreatedFromResId());
            click(h, R.id.live_btn);
            waitUntil(() -> h.fragments.get(R.id.live_btn).isVisible());
            // The live tab then holds a UserListFragment, found by scanning every fragment the
            // manager holds.
            waitUntil(() -> h.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof UserListFragment));
        } finally {
            TestSupport.server().setPending(false);
        }
    }
}
