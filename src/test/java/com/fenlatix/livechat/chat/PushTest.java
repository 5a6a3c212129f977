/*
 * Checks how incoming push messages reach the user. Chat pushes become a notification in the
 * background and a tappable banner in front. Call pushes become a ringing screen or notification.
 * Notification taps made when no screen is alive pass through login first. Payloads are built from
 * what the server actually produced for a peer's action, then broadcast to the app's receiver with
 * the main looper drained, so handling has finished before assertions run. Notifications are found
 * by an id joined from the sender's id and a suffix: 2 for chat and 1 for calls in these tests.
 */
package com.fenlatix.livechat.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.CallActivity;
import com.fenlatix.livechat.activity.ChatActivity;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.activity.LoginTypeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.base.AppManager;
import app.config.AppConfig;
import app.ui.self.ChatTipView;
import app.util.AlertUtil;

import static com.fenlatix.livechat.TestSupport.waitStarted;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** JPush hands a custom message to the app's receiver (registered in the manifest). */
    static void push(String message) {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app, so the receiver declared in its manifest gets
        // the broadcast.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.MESSAGE", message));
        // Idling the main looper runs the receiver and anything it posts before the caller
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The chat envelope the backend made of a peer's text (the payload a chat push carries). */
    static String chatPayload(Peer peer, long to, String text) throws Exception {
        peer.sendText(to, text);
        // Reads the sender's own IM box and relies on the message just sent being its last entry;
        // elems[0].data is the envelope string.
        JSONArray box = peer.imBox().getJSONArray("data");
        return box.getJSONObject(box.length() - 1).getJSONArray("elems").getJSONObject(0).getString("data");
    }

    /** A call push: the ringing call the callee's /call/pending shows, with the given command. */
    static String callPayload(Peer callee, int command) throws Exception {
        // Takes the callee's pending call and overwrites its command; these tests use 1 to ring,
        // and 2 and 6 each stop the ring.
        JSONObject call = callee.get("/call/pending?userId=" + callee.id + "&token=" + callee.user.optString("token")).getJSONObject("data").put("command", command);
        // msgType 2 wraps the call object under content, the shape the receiver gets for a call
        // push.
        return new JSONObject().put("msgType", 2).put("content", call).toString();
    }

    static Notification notification(long userId, String suffix) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the decimal join of user id and suffix, e.g. user 10007 with suffix "2" gives
        // 100072; parseInt throws once the joined digits pass the int range.
        return shadowOf(nm).getNotification(Integer.parseInt(userId + suffix));
    }

    static void toBackground(ActivityController<?> c) {
        c.pause().stop();
        AppConfig.foreground = false;   // what onStop finds when the system reports the app in the background
    }

    @Test
    public void chatPushNotifiesInTheBackgroundAndShowsATappableBannerInFrontUnlessThatChatIsOpen() throws Exception {
        // The phone account receives, and the QQ peer sends, so the peer's id keys every
        // notification.
        Peer self = Peer.phone(), peer = Peer.qq("小黄");
        ActivityController<HomeActivity> home = TestSupport.login(self.phone, "123456");
        toBackground(home);
        push(chatPayload(peer, self.id, "睡了吗"));
        // In the background the chat push posts a notification under the sender's id with suffix
        // 2, and its text is the message.
        Notification n = notification(peer.id, "2");
        assertEquals("睡了吗", shadowOf(n).getContentText());

        // Once home is in front again, the next push shows the banner, whose single instance is
        // kept in ChatTipView.instance.
        home.start().resume();
        push(chatPayload(peer, self.id, "在线吗"));
        ChatTipView tip = ChatTipView.instance;
        assertEquals("在线吗", tip.contentText.getText().toString());

        // Tapping the earlier notification opens the chat with that sender.
        n.contentIntent.send();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, waitStarted(ChatActivity.class)).setup().get();
        assertEquals(peer.id, chat.userId);
        push(chatPayload(peer, self.id, "聊天中"));
        // With that chat already open, a push from the same sender leaves the same banner instance
        // in place rather than replacing it.
        assertSame(tip, ChatTipView.instance);
        // a short drag that leaves the banner in place, then a tap on it opens its chat
        android.view.View main = tip.findViewById(R.id.mainview);
        main.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 300, 0));
        main.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_MOVE, 5, 290, 0));
        main.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 40, android.view.MotionEvent.ACTION_UP, 5, 290, 0));
        TestSupport.tap(main);
        assertEquals(peer.id, new JSONObject(waitStarted(ChatActivity.class).getStringExtra("user")).getLong("userId"));
    }

    @Test
    public void callPushRingsAndOpensTheCallCancelAndTimeoutStopTheRing() throws Exception {
        Peer self = Peer.phone(), peer = Peer.qq("小绿");
        ActivityController<HomeActivity> home = TestSupport.login(self.phone, "123456");
        // The invite answer's data is the call session, later looked for inside the call extra.
        String session = peer.call("/call/invite", "toUserId", "" + self.id, "type", "2").optString("data");
        // With home in front, a ringing push opens the call screen directly.
        push(callPayload(self, 1));
        assertTrue(waitStarted(CallActivity.class).getStringExtra("call").contains(session));

        toBackground(home);
        push(callPayload(self, 1));
        // In the background the same push starts the ring and posts a call notification with
        // suffix 1.
        assertTrue(AlertUtil.alerting);
        Notification ringing = notification(peer.id, "1");
        // Command 2 stops the ring; ringing again and then sending command 6 stops it as well.
        push(callPayload(self, 2));
        assertFalse(AlertUtil.alerting);
        push(callPayload(self, 1));
        push(callPayload(self, 6));
        assertFalse(AlertUtil.alerting);
        // The call notification kept from earlier still opens the call screen after the ring has
        // stopped.
        ringing.contentIntent.send();
        assertTrue(waitStarted(CallActivity.class).getStringExtra("call").contains(session));
    }

    @Test
    public void notificationClicksWithNoScreenAliveOpenChatAndCallAfterLogin() throws Exception {
        Peer self = Peer.phone(), peer = Peer.qq("小白");
        ActivityController<HomeActivity> home = TestSupport.login(self.phone, "123456");
        peer.call("/call/invite", "toUserId", "" + self.id, "type", "2");
        toBackground(home);
        push(chatPayload(peer, self.id, "回来"));
        push(callPayload(self, 1));
        // Finishing every activity leaves no screen alive, so both taps below have to go through
        // the login screen.
        AppManager.getInstance().finishAllActivity();
        notification(peer.id, "2").contentIntent.send();
        Intent login = waitStarted(LoginTypeActivity.class);
        // The call tap also lands on login, while the chat user from the first tap stays in
        // AppConfig for after sign-in.
        notification(peer.id, "1").contentIntent.send();
        waitStarted(LoginTypeActivity.class);
        assertNotNull(AppConfig.pendingChatUser);
        // Running login from the first tap's intent signs in with the stored session and starts
        // home, which then opens both the kept chat and the kept call.
        Robolectric.buildActivity(LoginTypeActivity.class, login).setup();
        Robolectric.buildActivity(HomeActivity.class, waitStarted(HomeActivity.class)).setup();
        java.util.Map<String, Intent> started = new java.util.HashMap<>();
        // Collects started intents by class name in whatever order they arrive, until two distinct
        // screens have been seen.
        waitUntil(() -> {
            Intent i = TestSupport.nextStarted();
            if (i != null) started.put(i.getComponent().getClassName(), i);
            return started.size() == 2;
        });
        Intent chat = started.get(ChatActivity.class.getName());
        assertEquals(peer.id, new JSONObject(chat.getStringExtra("user")).getLong("userId"));
        assertNotNull(started.get(CallActivity.class.getName()));
        org.junit.Assert.assertNull(AppConfig.pendingCallJson);   // the kept call was opened
    }
}
