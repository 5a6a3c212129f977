/*
 * Robolectric tests of one-to-one calls between the app's logged-in user and a Peer, a second
 * account that is driven only over the backend's HTTP endpoints. The app side is exercised by
 * clicking its screens and waiting for the intents it starts; the tests then build those
 * activities themselves. The peer answers, rejects, cancels, hangs up and sends messages, and it
 * polls its IM box to confirm what the app sent. The tests cover outgoing calls from a profile or
 * a chat, rejection, ring timeout and cancel, incoming calls while the app is in the background,
 * and the in-call room.
 */
package com.fenlatix.livechat.call;

import android.content.Intent;
import android.view.View;

import com.fenlatix.livechat.Accounts;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlatix.livechat.activity.CallActivity;
import com.fenlatix.livechat.activity.ChatActivity;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.activity.ILiveActivity;
import com.fenlatix.livechat.activity.UserInfoActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.GiftMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.TxtMessage;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.config.AppPrefs;
import server.BackendServer;

import static com.fenlatix.livechat.TestSupport.click;
import static com.fenlatix.livechat.TestSupport.waitStarted;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /** The other side of a call: a user logged in over the backend's HTTP endpoints. */
    public static class Peer {
        /**
         * The JSON answer of the login; id() and received() read userId, imId and userSig from it,
         * so it must hold those keys.
         */
        public final JsonObject user;

        public Peer(String phone) {
            user = Accounts.login(phone);
        }

        public long id() {
            return user.get("userId").getAsLong();
        }

        /** POSTs as this user; answers the data of a status 1 reply, fails otherwise. */
        public JsonElement post(String path, String... params) {
            return Accounts.as(user, path, params);
        }

        public JsonElement get(String path, String... params) {
            // GET requests go through the same Accounts.as call, with the method written before
            // the path, so "/call/pending" is sent as "GET /call/pending".
            return Accounts.as(user, "GET " + path, params);
        }

        /** Whether a message of this user's IM box (sent or received) contains the text. */
        public boolean received(String text) {
            // after 0 reads the whole box. The reply is searched as serialized JSON, where message
            // contents sit inside strings with escaped quotes, so the text's quotes are escaped
            // before the search. For example, "command":2 is looked for as \"command\":2.
            return get("/im/poll", "identifier", user.get("imId").getAsString(), "userSig",
                    user.get("userSig").getAsString(), "after", "0").toString().contains(text.replace("\"", "\\\""));
        }
    }

    /** Opens the profile of a user as the app does: the /user/info answer as the "user" extra. */
    public static UserInfoActivity openProfile(long userId) {
        // The user id and token come from the app's saved login, so TestSupport.login must have
        // run before this is called.
        JsonElement info = Accounts.call("GET /user/info", "userId", "" + AppPrefs.getInstance().getUser().getUserId(),
                "token", AppPrefs.getInstance().getToken(), "toUserId", "" + userId);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("user", info.toString());
        return Robolectric.buildActivity(UserInfoActivity.class, i).setup().get();
    }

    /** Calls from the profile by video, with or without the face; the callee accepts; returns the room. */
    private static ILiveActivity videoCall(UserInfoActivity profile, Peer callee, int faceButton) {
        click(profile, R.id.video_btn);
        // The button picked in the call dialog decides whether the camera is on; faceButton is a
        // view id inside that dialog.
        ShadowDialog.getLatestDialog().findViewById(faceButton).performClick();
        // Robolectric does not run the activities the app starts, so the screen is built from the
        // started intent. The controller is kept so the screen can be destroyed once the room
        // opens.
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, waitStarted(CallActivity.class)).setup();
        CallActivity ringing = screen.get();
        assertEquals("小美", ((TextView) ringing.findViewById(R.id.nick_txt)).getText().toString());
        assertEquals(View.VISIBLE, ringing.findViewById(R.id.close_btn_layout).getVisibility());
        TextView prompt = ringing.findViewById(R.id.prompt_txt); // her video price
        waitUntil(() -> "30金币/分钟".equals(prompt.getText().toString()));

        // The callee reads its pending call to learn the session id, then accepts it with agree 1;
        // the room screen is expected to start in response.
        long session = callee.get("/call/pending").getAsJsonObject().get("sessionId").getAsLong();
        callee.post("/call/answer", "sessionId", "" + session, "agree", "1");
        ActivityController<ILiveActivity> room = Robolectric.buildActivity(ILiveActivity.class, waitStarted(ILiveActivity.class)).setup();
        ILiveActivity live = room.get();
        // The ringing screen has to finish by itself when the call is answered. Only then is it
        // destroyed, so two call screens never stay alive together.
        waitUntil(ringing::isFinishing);
        screen.destroy();
        assertEquals(session, live.videoMessage.getSessionId());
        // the callee hangs up: FINISH_VIDEO closes the call screen
        callee.post("/call/hangup", "sessionId", "" + session);
        waitUntil(live::isFinishing);
        room.destroy();
        return live;
    }

    @Test
    public void videoCallFromProfileRingsWithHerPriceAndOpensTheRoomWithTheChosenCamera() {
        TestSupport.login("13800000001", "123456");
        Peer callee = new Peer("13800000003");
        UserInfoActivity profile = openProfile(callee.id());
        // videoBtn's tag records the camera choice: true for the call with the face and false for
        // the one without. The same profile can be used for both calls because each call is hung
        // up before videoCall returns.
        assertEquals(true, videoCall(profile, callee, R.id.video_call_with_face_btn).videoBtn.getTag());
        assertEquals(false, videoCall(profile, callee, R.id.video_call_without_face_btn).videoBtn.getTag());

        click(profile, R.id.voice_btn); // her voice price
        CallActivity voice = ringing();
        waitUntil(() -> "20金币/分钟".equals(((TextView) voice.findViewById(R.id.prompt_txt)).getText().toString()));
        // Closing the voice ring ends this call screen, so the test ends with no call screen left
        // open.
        click(voice, R.id.close_btn);
    }

    private static CallActivity ringing() {
        return Robolectric.buildActivity(CallActivity.class, waitStarted(CallActivity.class)).setup().get();
    }

    @Test
    public void rejectTimeoutAndTheCallersCancelCloseTheRingingScreen() {
        TestSupport.login("13800000001", "123456");
        Peer callee = new Peer("13800000004");
        // The literal 10001 must be the id of the account logged in above; the in-call test uses
        // the same id as the caller's TRTC user.
        JsonElement info = Accounts.call("GET /user/info", "userId", "10001", "token", AppPrefs.getInstance().getToken(),
                "toUserId", "" + callee.id());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChatActivity.class).putExtra("user", info.toString())).setup().get();
        click(chat, R.id.video_btn);
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.voice_call_btn)); // a button without a background
        CallActivity ringing = ringing();
        // Picking the voice button in the chat's dialog must give a session of type 1.
        assertEquals(1, ringing.callMessage.getSessionType());
        // agree 2 rejects the call; the ringing screen must then close with the other_reject_call
        // toast.
        callee.post("/call/answer", "sessionId", "" + ringing.callMessage.getSessionId(), "agree", "2");
        waitUntil(ringing::isFinishing);
        assertEquals(ringing.getString(R.string.other_reject_call), TestSupport.lastToast());

        UserInfoActivity profile = openProfile(callee.id());
        // RING_MS is a static setting of the in-process backend. With 100 ms, the unanswered call
        // times out almost at once. The finally block puts back 30000 even when an assertion
        // fails, so later tests keep the normal ring time.
        BackendServer.RING_MS = 100;
        try {
            click(profile, R.id.voice_btn);
            CallActivity unanswered = ringing();
            waitUntil(unanswered::isFinishing);
            assertEquals(profile.getString(R.string.call_timeout), TestSupport.lastToast());
        } finally {
            BackendServer.RING_MS = 30000;
        }

        click(profile, R.id.voice_btn);
        CallActivity cancelled = ringing();
        // The caller's own close finishes the screen at once. The backend must then drop the
        // pending call and put command 2 into the callee's box.
        click(cancelled, R.id.close_btn);
        assertTrue(cancelled.isFinishing());
        waitUntil(() -> callee.get("/call/pending") == null && callee.received("\"command\":2"));
    }

    /** The user leaves the app on Home, a call comes in, and the user comes back to the app. */
    private static CallActivity incomingAtHome(ActivityController<HomeActivity> home, Peer caller) {
        // Before Home goes to the background, the shadow ActivityManager is set to report an empty
        // list of running processes.
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(new ArrayList<>());
        home.pause().stop();
        // The invite goes to 10006, the account the callee tests log in with; free 0 asks for a
        // paid call.
        caller.post("/call/invite", "toUserId", "10006", "type", "2", "free", "0");
        // Bringing Home back is when the app finds the pending call, so the ringing screen is
        // expected right after this.
        home.restart().resume();
        return ringing();
    }

    @Test
    public void aPendingCallOpensAtHomeForTheCallee() {
        Peer caller = new Peer("13800000003");
        ActivityController<HomeActivity> home = TestSupport.login("13800000006", "123456");
        CallActivity incoming = incomingAtHome(home, caller);
        assertEquals("小美", ((TextView) incoming.findViewById(R.id.nick_txt)).getText().toString());
        // An incoming ring shows btn_layout, while an outgoing ring showed close_btn_layout.
        assertEquals(View.VISIBLE, incoming.findViewById(R.id.btn_layout).getVisibility());
        TextView prompt = incoming.findViewById(R.id.prompt_txt); // called by an anchor: her price
        waitUntil(() -> "30金币/分钟".equals(prompt.getText().toString()) && prompt.isShown());
        // the caller gives up: CALL_CANCEL closes it
        caller.post("/call/cancel", "sessionId", "" + incoming.callMessage.getSessionId());
        waitUntil(incoming::isFinishing);
        assertEquals(incoming.getString(R.string.other_cancel_call), TestSupport.lastToast());

        CallActivity again = incomingAtHome(home, caller);
        // Rejecting finishes the screen at once; the caller's box must then get command 3.
        click(again, R.id.reject_btn);
        assertTrue(again.isFinishing());
        waitUntil(() -> caller.received("\"command\":3"));
    }

    @Test
    public void inTheCallTheRoomHeartbeatTextGiftsAndTheOtherLeaving() throws Exception {
        Peer caller = new Peer("13800000001");
        CallActivity incoming = incomingAtHome(TestSupport.login("13800000006", "123456"), caller);
        long session = incoming.callMessage.getSessionId();
        click(incoming, R.id.receive_btn);
        ILiveActivity live = Robolectric.buildActivity(ILiveActivity.class, waitStarted(ILiveActivity.class)).setup().get();
        // The price prompt stays hidden when the caller is a man, unlike the anchor's call in the
        // test above.
        assertEquals(View.INVISIBLE, incoming.findViewById(R.id.prompt_layout).getVisibility()); // called by a man
        assertEquals("张三", live.nickText.getText().toString());

        // the caller enters the same TRTC room and sees the callee's camera
        List<String> seen = new ArrayList<>();
        // A sub cloud is a second TRTC instance in the same process that acts as the caller. Its
        // listener records each user whose video becomes available.
        TRTCCloud other = TRTCCloud.sharedInstance(live).createSubCloud();
        other.setListener(new TRTCCloudListener() {
            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                seen.add(userId);
            }
        });
        // The room id is the session id cast to int, and the user id is the caller's, so both
        // sides must meet in the room the backend created for this session.
        other.enterRoom(new TRTCCloudDef.TRTCParams(0, "10001", "", (int) session, "", ""), TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        other.startLocalPreview(true, new TXCloudVideoView(live));
        // Seeing 10006 shows that the app joined the room and published its camera.
        waitUntil(() -> seen.contains("10006"));

        // a heartbeat with the session at once and then every 5 s
        waitUntil(() -> TestSupport.server().lastBeat(session) > 0);
        long beat = TestSupport.server().lastBeat(session);
        // The short real sleep lets time pass, so a later beat stamped with the time is strictly
        // greater than beat. Idling the main looper for 5 s then runs the app's next scheduled
        // beat.
        Thread.sleep(5);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        waitUntil(() -> TestSupport.server().lastBeat(session) > beat);

        // in-call text goes to the other user and shows in the list; so do their text and gift
        click(live, R.id.msg_btn);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input_message)).setText("你好呀");
        input.findViewById(R.id.confrim_btn).performClick();
        // The app's own text must become the second entry in the room's list and also reach the
        // caller's box.
        waitUntil(() -> live.messages.size() == 2 && caller.received("你好呀"));
        caller.post("/msg/send", "sessionId", "" + session, "toUserId", "10006", "type", "1", "content", "{\"text\":\"嗨\"}");
        caller.post("/gift/send", "toUserId", "10006", "gid", "1", "count", "1", "hitType", "1", "started", "1");
        // The caller's text and gift arrive as entries 2 and 3, in the order they were sent.
        waitUntil(() -> live.messages.size() == 4);
        assertEquals("嗨", ((TxtMessage) live.messages.get(2)).getContent().getText());
        assertEquals("玫瑰", ((GiftMessage) live.messages.get(3)).getContent().getGift().getName());

        // the other leaves the room: the app hangs up and closes
        other.exitRoom();
        // When the other user leaves, the app must both close the room and send command 5 to the
        // caller.
        waitUntil(() -> live.isFinishing() && caller.received("\"command\":5"));
    }
}
