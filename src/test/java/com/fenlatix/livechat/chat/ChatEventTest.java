/*
 * Robolectric tests of IM events that reach the running app. A new message raises Home's unread
 * badge. An IM login elsewhere with another signature forces the app back to the login screen with
 * a toast. A login elsewhere that only replaces the user signature makes the app log in to IM
 * again with the new one and start no screen. loginElsewhere signs the same phone in over HTTP and
 * returns the reply's data, which holds the new userSig.
 */
package com.fenlatix.livechat.chat;

import android.view.View;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.activity.LoginTypeActivity;
import com.tencent.imsdk.TIMManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.AppPrefs;
import app.crypto.PasswordEncoder;

import static com.fenlatix.livechat.TestSupport.waitStarted;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatEventTest {

    static JSONObject loginElsewhere(Peer self) {
        // The password is passed through PasswordEncoder before it is posted, and the account
        // value is the phone.
        return Peer.post("/user/login", "type", "3", "accountValue", self.phone, "passwd", PasswordEncoder.encode("123456")).optJSONObject("data");
    }

    @Test
    public void aNewMessageUpdatesTheHomeBadge() {
        Peer self = Peer.phone(), peer = Peer.qq("小蓝");
        HomeActivity h = TestSupport.login(self.phone, "123456").get();
        // Waiting for the welcome conversation first makes the expected badge exact: one unread
        // notice plus the peer's message gives 2.
        waitUntil(() -> TIMManager.getInstance().getConversationList().size() == 1);   // the welcome notice
        peer.sendText(self.id, "你好");
        waitUntil(() -> "2".equals(h.unreadCountTxt.getText().toString()));
        assertEquals(View.VISIBLE, h.unreadCountTxt.getVisibility());
    }

    @Test
    public void imLoginElsewhereForcesOfflineBackToLogin() {
        Peer self = Peer.phone();
        TestSupport.login(self.phone, "123456");
        JSONObject other = loginElsewhere(self);
        // A second IM login under the same identifier, with the other session's signature, is the
        // event that must force the app offline.
        Peer.post("/im/login", "identifier", "" + self.id, "userSig", other.optString("userSig"));
        assertTrue(waitStarted(LoginTypeActivity.class).getBooleanExtra("logout", false));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.force_offline), TestSupport.lastToast());
    }

    @Test
    public void anExpiredUserSigLogsInAgainWithTheNewOne() {
        Peer self = Peer.phone();
        TestSupport.login(self.phone, "123456");
        String sig = loginElsewhere(self).optString("userSig");
        // Both conditions are needed: the saved user must carry the new signature, and IM must be
        // logged in again. The null from nextStarted then shows that no screen, such as the login
        // screen, was started.
        waitUntil(() -> sig.equals(AppPrefs.getInstance().getUser().getUserSig()) && TIMManager.getInstance().getLoginUser() != null);
        assertEquals("" + self.id, TIMManager.getInstance().getLoginUser());
        assertNull(TestSupport.nextStarted());
    }
}
