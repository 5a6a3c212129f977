/*
 * Checks the two dialogs that the home screen queues after login. The greeting dialog sends a
 * message to each checked user and runs at most once per day. The free-call dialog searches for a
 * partner, times out, handles a refusal, and gives way to a floating button when it is closed.
 * Greetings are confirmed through the IM SDK's local conversation store, and dialog countdowns are
 * driven by advancing the main looper's clock.
 */
package com.fenlatix.livechat.home;

import android.os.Looper;
import android.view.View;

import com.fenlatix.livechat.Accounts;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.views.dialog.FreeCallDialog;
import com.fenlatix.livechat.views.dialog.SayHiDialog;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskDialogsTest {

    /**
     * A peer counts as greeted when the local C2C conversation with that id holds a last message.
     * The message content is not compared.
     */
    static boolean talkedWith(long peer) {
        return TIMManager.getInstance().getConversation(TIMConversationType.C2C, String.valueOf(peer)).getLastMsg() != null;
    }

    @Test
    public void sayHiGreetsTheCheckedUsersOncePerDay() {
        HomeActivity h = TestSupport.login("13800000002", "123456").get();
        SayHiDialog hi = h.sayHiDialog;
        // Waits until the dialog shows, its message tag is set, and the first card has a loaded
        // user.
        waitUntil(() -> hi.isShowing() && hi.msgTxt.getTag() != null && hi.cards.get(0).getUserId() != 0);
        assertEquals(1, (int) hi.msgTxt.getTag());
        int shown = 0;
        // Every visible card starts out checked.
        for (SayHiDialog.UserCard c : hi.cards) if (c.isVisible()) { assertTrue(c.isChecked()); shown++; }
        assertTrue(shown >= 4); // the four women of the seed and any registered since
        long skipped = hi.cards.get(0).getUserId(), greeted = hi.cards.get(1).getUserId();
        // Clicking the card's view unchecks it, so card 0 is left out of the greeting while card 1
        // stays in.
        hi.cards.get(0).card.performClick();
        assertFalse(hi.cards.get(0).isChecked());
        hi.findViewById(R.id.say_btn).performClick();
        waitUntil(() -> !hi.isShowing());
        assertTrue(h.freeCallDialog.isShowing()); // the next task of the queue
        // Sending is asynchronous, so the greeted peer is polled; the skipped peer is then checked
        // once.
        waitUntil(() -> talkedWith(greeted));
        assertFalse(talkedWith(skipped));

        // A second login on the same day goes straight to the free-call dialog, because the
        // greeting was already sent today.
        HomeActivity again = TestSupport.login("13800000002", "123456").get();
        waitUntil(() -> again.freeCallDialog.isShowing());
        assertFalse(again.sayHiDialog.isShowing());
    }

    @Test
    public void freeCallSearchTimesOutAndCloseBringsBackTheButton() {
        HomeActivity h = TestSupport.login("13800000001", "123456").get();
        // When there are two tasks, the first must have a seq at least as high as the second's, so
        // the queue is ordered by seq from high to low.
        waitUntil(() -> h.tasks.size() > 0);
        assertTrue(h.tasks.size() < 2 || h.tasks.get(0).getSeq() >= h.tasks.get(1).getSeq());
        // The greeting may be first in the queue, and closing it lets the free-call dialog show.
        if (h.sayHiDialog.isShowing()) h.sayHiDialog.findViewById(R.id.close_btn).performClick();
        FreeCallDialog f = h.freeCallDialog;
        waitUntil(() -> f.isShowing() && f.displayList.size() >= 2000);
        // The floating free-call button stays hidden while the dialog shows.
        assertEquals(View.GONE, h.freeCallButton.getVisibility());

        f.searchButton.performClick();
        // A sessionId above zero marks a session the server has opened.
        waitUntil(() -> f.sessionId > 0);
        long first = f.sessionId;
        assertEquals(View.VISIBLE, f.connectingText.getVisibility());
        // Seventeen seconds of looper time run past the search countdown, which must end with the
        // busy toast and the search button shown again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        assertEquals("对方忙碌中，请稍后寻找", TestSupport.lastToast());
        assertEquals(View.VISIBLE, f.searchButton.getVisibility());
        // the timed-out session is cancelled (its request may still be on its way), so a new search
        // is not refused as busy; this time the pick falls on 小美, who refuses
        f.candidates.removeIf(c -> c.getUserId() != 10003);
        // Clicks again only while the old session id stands and the button is shown, pausing 300
        // ms between tries so a pending request can land.
        waitUntil(() -> {
            if (f.sessionId == first && f.searchButton.getVisibility() == View.VISIBLE) {
                f.searchButton.performClick();
                try { Thread.sleep(300); } catch (InterruptedException ignored) { }
            }
            return f.sessionId != first;
        });
        // Answers the new session from the other seeded account with agree set to 2, which the app
        // must show as other_reject_call.
        Accounts.as(Accounts.login("13800000003"), "/call/answer", "sessionId", "" + f.sessionId, "agree", "2");
        waitUntil(() -> h.getString(R.string.other_reject_call).equals(TestSupport.lastToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17)); // the countdown has stopped
        assertEquals(h.getString(R.string.other_reject_call), TestSupport.lastToast());
        f.searchButton.performClick(); // and a new one counts from the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second the counter reads 1, which shows the countdown restarted from zero.
        assertEquals("寻找连接中...1", f.connectingText.getText().toString());

        f.closeButton.performClick();
        assertFalse(f.isShowing());
        assertEquals(View.VISIBLE, h.freeCallButton.getVisibility());
        TestSupport.click(h, R.id.free_call_btn);
        assertTrue(f.isShowing());
    }
}
