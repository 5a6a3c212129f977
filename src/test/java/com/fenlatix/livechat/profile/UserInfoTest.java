/*
 * Tests another user's profile as seen by a new account. The profile is opened with the same
 * user-info JSON the app passes, using the viewer's token. The first test buys gold and sends a
 * gift so the gift area has content, then checks the rows, price and nick, toggles follow against
 * the server's followState, and opens chat and fans. The second seeds an IM conversation and then
 * uses the more menu to report, block and clear that conversation.
 */
package com.fenlatix.livechat.profile;

import android.content.Intent;
import android.view.View;

import com.fenlatix.livechat.Accounts;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.ChatActivity;
import com.fenlatix.livechat.activity.FansAndFollowsActivity;
import com.fenlatix.livechat.activity.UserInfoActivity;
import com.fenlatix.livechat.bean.User;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppPrefs;

import static com.fenlatix.livechat.TestSupport.click;
import static com.fenlatix.livechat.TestSupport.lastToast;
import static com.fenlatix.livechat.TestSupport.waitStarted;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    /** Logs in as the user and opens another user's profile with the user-info JSON its starters pass. */
    static UserInfoActivity openProfile(JsonObject me, long toUserId) throws Exception {
        // The login sets the token and user id in AppPrefs that the /user/info call below is made
        // with.
        TestSupport.login(me.get("phone").getAsString(), "123456");
        String user = Accounts.call("/user/info", "token", AppPrefs.getInstance().getToken(),
                "userId", "" + AppPrefs.getInstance().getUser().getUserId(), "toUserId", "" + toUserId).toString();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("user", user);
        return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
    }

    /**
     * Reads followState of toUserId as seen by the given account. The value 1 counts as followed.
     */
    static boolean followed(JsonObject me, long toUserId) throws Exception {
        return Accounts.as(me, "/user/info", "toUserId", "" + toUserId).getAsJsonObject().get("followState").getAsInt() == 1;
    }

    @Test
    public void profileShowsRowsGiftsPriceAndFollowsAndOpensChatAndFans() throws Exception {
        JsonObject me = Accounts.newUser(1);
        Accounts.buyGold(me);
        // Buying gold first lets the account send one gift to user 10004, so that profile has a
        // received gift to list.
        Accounts.as(me, "/gift/send", "toUserId", "10004", "gid", "1", "count", "1");
        UserInfoActivity a = openProfile(me, 10004);
        // Every part of the profile loads on its own, so all four conditions are awaited together
        // before the nick is checked.
        waitUntil(() -> a.paramsLayout.getChildCount() == 2 && a.priceTxt.getText().toString().equals("50金币/分钟")
                && a.giftSizeTxt.getText().toString().startsWith("收到的礼物") // the gift list has loaded
                && a.giftLayout.getVisibility() == View.VISIBLE);
        assertEquals("可可", a.nickTxt.getText().toString());

        click(a, R.id.focus_btn);
        // Following swaps the two buttons, and the server must then report the follow.
        waitUntil(() -> a.focusedBtn.getVisibility() == View.VISIBLE && a.focusBtn.getVisibility() == View.GONE);
        assertTrue(followed(me, 10004));
        click(a, R.id.focused_btn);
        waitUntil(() -> a.focusBtn.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.un_follow_suc), lastToast());
        assertTrue(!followed(me, 10004));

        click(a, R.id.msg_btn);
        assertEquals(10004, User.parseFromJson(waitStarted(ChatActivity.class).getStringExtra("user")).getUserId());
        click(a, R.id.fans_layout);
        assertEquals(10004, waitStarted(FansAndFollowsActivity.class).getLongExtra("toUserId", 0));
    }

    @Test
    public void moreMenuReportsBlocksAndClearsTheConversation() throws Exception {
        JsonObject me = Accounts.newUser(1), other = Accounts.newUser(2);
        long otherId = other.get("userId").getAsLong();
        // The other account sends "hi" through IM with its own identifier and userSig, which gives
        // the viewer a conversation with them.
        Accounts.call("/im/send", "identifier", "" + otherId, "userSig", other.get("userSig").getAsString(),
                "to", me.get("userId").getAsString(), "elems", "[{\"type\":\"Text\",\"text\":\"hi\"}]");
        UserInfoActivity a = openProfile(me, otherId);
        // The conversation reaches the IM SDK's local list asynchronously, so the test waits until
        // it appears.
        waitUntil(() -> conversationWith(otherId) != null);

        click(a, R.id.more_btn);
        assertTrue(a.operateDialog.isShowing());
        a.operateDialog.reportButton.performClick();
        assertTrue(a.reportDialog.isShowing());
        a.reportDialog.vulgarButton.performClick();
        waitUntil(() -> a.getString(R.string.report_suc).equals(lastToast()));

        click(a, R.id.more_btn);
        a.operateDialog.blackButton.performClick();
        waitUntil(() -> a.getString(R.string.black_suc).equals(lastToast()));
        assertTrue(Accounts.as(me, "GET /black/list").toString().contains("\"userId\":" + otherId));

        click(a, R.id.more_btn);
        a.operateDialog.clearButton.performClick();
        // Clearing answers at once with no wait, and afterwards the conversation must be gone from
        // the SDK's list.
        assertEquals(a.getString(R.string.clear_suc), lastToast());
        assertEquals(null, conversationWith(otherId));
    }

    /**
     * Scans the IM SDK's conversation list for a peer equal to the id written as a string, and
     * returns null when none matches.
     */
    static TIMConversation conversationWith(long userId) {
        for (TIMConversation c : TIMManager.getInstance().getConversationList()) {
            if (c.getPeer().equals("" + userId)) return c;
        }
        return null;
    }
}
