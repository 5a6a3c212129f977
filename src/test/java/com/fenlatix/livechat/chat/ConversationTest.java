/*
 * Robolectric tests of the messages tab on Home. The list built from the IM conversations must
 * show the right titles, last texts and unread counts. Taps must open the chat, the look list or a
 * profile, and the operate dialog must mark one or all conversations read and delete one or all.
 * row finds a conversation by id in the list's data, and rowView lays the list out so that the
 * conversation's row view exists. later runs the app's delayed list reload after a delete. The
 * last test uses an EventBus subscriber to catch exceptions thrown while the list reloads after a
 * second sign-in.
 */
package com.fenlatix.livechat.chat;

import android.view.View;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.ChatActivity;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.activity.LookActivity;
import com.fenlatix.livechat.activity.UserInfoActivity;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.home.fragment.ConversationFragment;

import static com.fenlatix.livechat.TestSupport.waitStarted;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    static ConversationInfo row(ConversationListLayout list, String id) {
        // The search is linear over list.data and gives null when the id is absent, which the
        // delete checks rely on.
        for (ConversationInfo c : list.data) if (c.id.equals(id)) return c;
        return null;
    }

    static View rowView(ConversationListLayout list, String id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // If the id is missing, indexOf gives -1 and no holder is found, so the following
        // .itemView throws; call this only for rows known to be present.
        return list.findViewHolderForAdapterPosition(list.data.indexOf(row(list, id))).itemView;
    }

    /** Lets the clock run past the app's short delays (the list reload after a delete). */
    static void later() {
        // Idling the main looper for one second runs every task the app posted with a shorter
        // delay.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    static ConversationListLayout openMessages(HomeActivity h) {
        TestSupport.click(h, R.id.msg_btn);
        ConversationFragment f = (ConversationFragment) h.fragments.get(R.id.msg_btn);
        // The fragment builds its conversation layout only after the tab is clicked, so the layout
        // is null for a while.
        waitUntil(() -> f.conversationLayout != null);
        return f.conversationLayout.getConversationList();
    }

    @Test
    public void listShowsConversationsAndTapsOpenChatLooksAndProfile() {
        Peer self = Peer.phone();
        long me = self.id;
        Peer peer = Peer.qq("小红");
        peer.call("/user/info", "toUserId", "" + me);   // "who looked at me" notice from 1003
        peer.sendText(me, "你好");
        HomeActivity h = TestSupport.login(self.phone, "123456").get();
        ConversationListLayout list = openMessages(h);
        // Three conversations are expected: the official 1001, the 1003 notice and the peer's
        // chat. The title is also waited for because the peer's name may appear after the row
        // does.
        waitUntil(() -> list.data.size() == 3 && "小红".equals(row(list, "" + peer.id).title));
        ConversationInfo p = row(list, "" + peer.id);
        assertEquals("你好", p.lastMessageText);
        assertEquals(1, p.unRead);
        assertEquals("官方消息", row(list, "1001").title);

        rowView(list, "" + peer.id).performClick();
        ChatActivity chat = org.robolectric.Robolectric.buildActivity(ChatActivity.class, waitStarted(ChatActivity.class)).setup().get();
        assertEquals(peer.id, chat.userId);
        rowView(list, "1001").performClick();
        assertTrue(waitStarted(ChatActivity.class).getStringExtra("user").contains("官方消息"));
        // Opening the 1003 notice starts the look list and must clear that conversation's unread
        // count.
        rowView(list, "1003").performClick();
        waitStarted(LookActivity.class);
        waitUntil(() -> row(list, "1003").unRead == 0);
        ((android.view.ViewGroup) rowView(list, "1001")).getChildAt(0).performClick();
        ((android.view.ViewGroup) rowView(list, "" + peer.id)).getChildAt(0).performClick();
        // The official row's first child starts nothing, so the first screen waited for here must
        // be the peer's profile.
        assertTrue(waitStarted(UserInfoActivity.class).getStringExtra("user").contains("小红"));
    }

    @Test
    public void operateDialogMarksReadAndDeletesOneOrAll() {
        Peer self = Peer.phone();
        Peer a = Peer.qq("阿"), b = Peer.qq("宝");
        a.sendText(self.id, "一");
        a.sendText(self.id, "二");
        b.sendText(self.id, "三");
        HomeActivity h = TestSupport.login(self.phone, "123456").get();
        ConversationListLayout list = openMessages(h);
        waitUntil(() -> row(list, "" + b.id) != null && row(list, "" + a.id) != null);
        ConversationFragment f = (ConversationFragment) h.fragments.get(R.id.msg_btn);
        assertEquals(2, row(list, "" + a.id).unRead);

        rowView(list, "" + a.id).performLongClick();
        assertTrue(f.operateDialog.isShowing());
        // The ignore button marks only the long-pressed conversation read; b keeps its single
        // unread.
        f.operateDialog.findViewById(R.id.ignore_btn).performClick();
        waitUntil(() -> row(list, "" + a.id).unRead == 0);
        assertEquals(1, row(list, "" + b.id).unRead);
        assertEquals("2", h.unreadCountTxt.getText().toString());   // b's message and the welcome notice

        // The top bar's right view opens the same dialog for all conversations at once, so ignore
        // then clears every unread and hides the badge.
        f.topBar.findViewById(R.id.right_view).performClick();
        f.operateDialog.findViewById(R.id.ignore_btn).performClick();
        waitUntil(() -> h.unreadCountTxt.getVisibility() == View.GONE && row(list, "" + b.id).unRead == 0);

        rowView(list, "" + b.id).performLongClick();
        f.operateDialog.findViewById(R.id.delete_btn).performClick();
        // The list reload after a delete is delayed, so the clock has to be moved on before the
        // row can disappear.
        later();
        waitUntil(() -> row(list, "" + b.id) == null);
        assertTrue(row(list, "" + a.id) != null);
        f.topBar.findViewById(R.id.right_view).performClick();
        f.operateDialog.findViewById(R.id.delete_btn).performClick();
        later();
        waitUntil(() -> list.data.isEmpty());
    }

    /** The event bus's reports of a subscriber that threw on a conversation list reload. */
    public static class ReloadFailures {
        /**
         * Each throwable is kept, so a failing assertion prints every exception seen.
         */
        final java.util.List<Throwable> seen = new java.util.ArrayList<>();

        @org.greenrobot.eventbus.Subscribe
        public void on(org.greenrobot.eventbus.SubscriberExceptionEvent e) {
            // EventBus reports a subscriber's exception as a SubscriberExceptionEvent. Only those
            // caused by a ConversationsDeletedEvent count here.
            if (e.causingEvent instanceof app.model.ConversationsDeletedEvent) seen.add(e.throwable);
        }
    }

    @Test
    public void aDeleteAfterSigningInAgainReloadsWithoutFailures() {
        Peer self = Peer.phone();
        Peer.qq("阿").sendText(self.id, "一");
        // the first session never opens its messages tab before the user logs out
        org.robolectric.android.controller.ActivityController<HomeActivity> first = TestSupport.login(self.phone, "123456");
        // The logout goes through the app's own event bus wrapper, as when the app signs the user
        // out.
        app.base.EventBus.post(new app.model.LogoutEvent());
        waitStarted(com.fenlatix.livechat.activity.LoginTypeActivity.class);
        // The first Home is destroyed fully before the second login, so only the second session's
        // screens stay alive.
        first.pause().stop().destroy();
        // an answer of the first home's that came after the logout (status -1) started another login screen
        while (TestSupport.nextStarted() != null) ;
        HomeActivity h = TestSupport.login(self.phone, "123456").get();
        ConversationListLayout list = openMessages(h);
        waitUntil(() -> !list.data.isEmpty());
        ConversationFragment f = (ConversationFragment) h.fragments.get(R.id.msg_btn);
        ReloadFailures failures = new ReloadFailures();
        // The subscriber is registered only around the delete and its reload, then unregistered
        // before the check, so it stays registered into no other test.
        org.greenrobot.eventbus.EventBus.getDefault().register(failures);
        f.topBar.findViewById(R.id.right_view).performClick();
        f.operateDialog.findViewById(R.id.delete_btn).performClick();
        later();
        waitUntil(() -> list.data.isEmpty());
        org.greenrobot.eventbus.EventBus.getDefault().unregister(failures);
        assertEquals("[]", failures.seen.toString());
    }
}
