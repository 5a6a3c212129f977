package com.fenlatix.livechat.call;

import android.content.Intent;
import android.view.View;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.CallActivity;
import com.fenlatix.livechat.activity.ILiveActivity;
import com.fenlatix.livechat.activity.UserInfoActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppPrefs;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import static com.fenlatix.livechat.TestSupport.click;
import static com.fenlatix.livechat.TestSupport.waitStarted;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /** The other side of a call: a user logged in over the backend's HTTP endpoints. */
    public static class Peer {
        public final JsonObject user;

        public Peer(String phone) {
            user = call("POST", "/user/login", "type", "3", "accountValue", phone, "passwd", app.crypto.PasswordEncoder.encode("123456")).getAsJsonObject();
        }

        public long id() {
            return user.get("userId").getAsLong();
        }

        /** POSTs as this user; answers the data of a status 1 reply, fails otherwise. */
        public JsonElement post(String path, String... params) {
            return send("POST", path, params);
        }

        public JsonElement get(String path, String... params) {
            return send("GET", path, params);
        }

        JsonElement send(String method, String path, String... params) {
            String[] all = new String[params.length + 4];
            System.arraycopy(params, 0, all, 4, params.length);
            all[0] = "userId";
            all[1] = "" + id();
            all[2] = "token";
            all[3] = user.get("token").getAsString();
            return call(method, path, all);
        }

        static JsonElement call(String method, String path, String... params) {
            FormBody.Builder form = new FormBody.Builder();
            HttpUrl.Builder url = HttpUrl.get(TestSupport.server().baseUrl() + path).newBuilder();
            for (int i = 0; i < params.length; i += 2) {
                form.add(params[i], params[i + 1]);
                url.addQueryParameter(params[i], params[i + 1]);
            }
            okhttp3.Request.Builder req = new okhttp3.Request.Builder();
            req = method.equals("GET") ? req.url(url.build()) : req.url(path(path)).post(form.build());
            try (okhttp3.Response r = new OkHttpClient().newCall(req.build()).execute()) {
                JsonObject o = JsonParser.parseString(r.body().string()).getAsJsonObject();
                assertEquals(o.toString(), 1, o.get("status").getAsInt());
                return o.get("data");
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }

        static String path(String path) {
            return TestSupport.server().baseUrl() + path;
        }
    }

    /** Opens the profile of a user as the app does: the /user/info answer as the "user" extra. */
    public static UserInfoActivity openProfile(long userId) {
        JsonElement info = Peer.call("GET", "/user/info", "userId", "" + AppPrefs.getInstance().getUser().getUserId(),
                "token", AppPrefs.getInstance().getToken(), "toUserId", "" + userId);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("user", info.toString());
        return Robolectric.buildActivity(UserInfoActivity.class, i).setup().get();
    }

    @Test
    public void videoCallFromProfileRingsAndOpensTheRoomWhenTheCalleeAccepts() {
        TestSupport.login("13800000001", "123456");
        Peer callee = new Peer("13800000003");
        UserInfoActivity profile = openProfile(callee.id());
        click(profile, R.id.video_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.video_call_with_face_btn).performClick();
        CallActivity ringing = Robolectric.buildActivity(CallActivity.class, waitStarted(CallActivity.class)).setup().get();
        assertEquals("小美", ((android.widget.TextView) ringing.findViewById(R.id.nick_txt)).getText().toString());
        assertEquals(View.VISIBLE, ringing.findViewById(R.id.close_btn_layout).getVisibility());

        long session = callee.get("/call/pending").getAsJsonObject().get("sessionId").getAsLong();
        callee.post("/call/answer", "sessionId", "" + session, "agree", "1");
        ILiveActivity live = Robolectric.buildActivity(ILiveActivity.class, waitStarted(ILiveActivity.class)).setup().get();
        waitUntil(ringing::isFinishing);
        assertEquals(session, live.videoMessage.getSessionId());
    }
}
