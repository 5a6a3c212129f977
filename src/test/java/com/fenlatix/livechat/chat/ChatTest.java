/*
 * Robolectric tests of one chat screen, opened as the app opens it, against a Peer on the same
 * backend. The tests check outgoing text, voice and picture messages in the list and in the peer's
 * IM box, and that each kind of incoming message gets its own holder type. They also check that a
 * picture still loading cannot overwrite a reused row, and the chat's banner, avatar and call
 * button. row lays out the message list by hand so that view holders exist before the tests read
 * them.
 */
package com.fenlatix.livechat.chat;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.activity.ChatActivity;
import com.fenlatix.livechat.activity.UserInfoActivity;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.custom.CustomerMessageImageHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static com.fenlatix.livechat.TestSupport.waitStarted;
import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** Logs self in and opens the chat with peer as the app does (the "user" extra = the peer's user JSON). */
    static ChatActivity openChat(Peer self, Peer peer) {
        TestSupport.login(self.phone, "123456");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChatActivity.class);
        // The user extra is the peer's /user/info data as self sees it, the same JSON the app
        // passes when it opens a chat.
        intent.putExtra("user", self.call("/user/info", "toUserId", "" + peer.id).optJSONObject("data").toString());
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    static MessageLayout messages(ChatActivity chat) {
        return chat.chatLayout.getMessageLayout();
    }

    static MessageInfo last(ChatActivity chat) {
        MessageLayout m = messages(chat);
        // last gives null for an empty list, so wait conditions can check it before any message
        // arrives.
        return m.messages.isEmpty() ? null : m.messages.get(m.messages.size() - 1);
    }

    static View send(ChatActivity chat) {
        // The send button is found by position, as the last child of the input layout's first
        // child, so a change to that bar's child order breaks every send here.
        ViewGroup bar = (ViewGroup) chat.chatLayout.getInputLayout().getChildAt(0);
        return bar.getChildAt(bar.getChildCount() - 1);
    }

    @Test
    public void sentTextShowsInTheChatAndReachesThePeerButEmptyTextIsNotSent() {
        Peer self = Peer.phone(), peer = Peer.qq("小兰");
        ChatActivity chat = openChat(self, peer);
        // Text of only spaces goes through the same send click; the later check that the list
        // holds exactly one message proves it was not sent.
        chat.chatLayout.getInputLayout().textInput.setText("  ");
        send(chat).performClick();
        chat.chatLayout.getInputLayout().textInput.setText("晚上好");
        send(chat).performClick();
        waitUntil(() -> last(chat) != null && last(chat).isSelf());
        assertEquals(1, messages(chat).messages.size());
        assertEquals("晚上好", last(chat).extra);
        String box = peer.imBox().toString();
        assertTrue(box, box.contains("\"from\":\"" + self.id + "\"") && box.contains("晚上好"));
    }

    static File file(String name, String text) throws Exception {
        // The temp file is overwritten on each call, and its bytes are plain text, not real audio
        // or image data.
        File f = new File(System.getProperty("java.io.tmpdir"), name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    static View row(ChatActivity chat, int i) {
        MessageLayout m = messages(chat);
        // Robolectric runs no layout pass by itself, so the list is measured and laid out at 1080
        // by 20000. The tall size lets every row up to index i get a view holder; without it
        // findViewHolderForAdapterPosition gives null.
        m.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        m.layout(0, 0, 1080, 20000);
        return m.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void voiceAndPictureAreUploadedAndSentAsTheirTypes() throws Exception {
        Peer self = Peer.phone(), peer = Peer.qq("小青");
        ChatActivity chat = openChat(self, peer);
        // The voice is sent with a duration of 3, which must show up in the peer's box as duration
        // 3; voice messages have msgType 4 and pictures msgType 2.
        chat.chatLayout.getInputLayout().chatOperator.sendAudio(file("v.m4a", "voice").getPath(), 3);
        waitUntil(() -> last(chat) != null);
        assertEquals(4, last(chat).msgType);
        // The livechat.pick property is set before the more panel's first action is clicked, and
        // that file is then expected to be sent as a picture.
        System.setProperty("livechat.pick", file("p.png", "png").getPath());
        ViewGroup more = chat.chatLayout.getInputLayout().morePanel;
        more.getChildAt(0).performClick();
        waitUntil(() -> messages(chat).messages.size() == 2);
        assertEquals(2, last(chat).msgType);
        String box = peer.imBox().toString();
        // The duration is searched with escaped quotes because the content sits inside a JSON
        // string in the box.
        assertTrue(box, box.contains("voiceUrl") && box.contains("\\\"duration\\\":3") && box.contains("imageUrl"));
    }

    @Test
    public void incomingMessagesOfEachTypeGetTheirHolders() throws Exception {
        Peer self = Peer.phone(), peer = Peer.qq("小紫");
        ChatActivity chat = openChat(self, peer);
        String to = "" + self.id;
        peer.sendText(self.id, "嗨");
        peer.call("/msg/send", "toUserId", to, "type", "2", "content", "{\"imageUrl\":\"" + TestSupport.server().baseUrl() + "/img/a.png\"}");
        peer.call("/msg/send", "toUserId", to, "type", "4", "content", "{\"voiceUrl\":\"" + TestSupport.server().baseUrl() + "/img/v\",\"duration\":2}");
        long order = peer.call("/order/create", "type", "1", "itemId", "1").optJSONObject("data").optLong("orderNum");
        TestSupport.server().markOrderPaid(order);
        peer.call("/gift/send", "toUserId", to, "gid", "1", "count", "1");
        // Inviting and then cancelling a call leaves a call record in the chat, the fifth message,
        // which must use the video chat holder.
        peer.call("/call/cancel", "sessionId", peer.call("/call/invite", "toUserId", to, "type", "2").optString("data"));
        String user = "<USER=" + peer.id + ">小紫</USER>";
        // The rich text marks a gift and two user names. The expected result shows the tags
        // removed, leaving 玫瑰给小紫，小紫送你, with a clickable span on each name.
        String rich = "{\"msgType\":1,\"content\":{\"chatType\":5,\"content\":{\"text\":\"<GIFT=1>玫瑰</GIFT>给" + user + "，" + user + "送你\"}}}";
        // JSONObject.quote turns the rich JSON into a quoted string, so it can sit as the data of
        // a Custom element.
        Peer.post("/im/send", "identifier", "" + peer.id, "userSig", peer.user.optString("userSig"), "to", to,
                "elems", "[{\"type\":\"Custom\",\"data\":" + org.json.JSONObject.quote(rich) + ",\"desc\":\"\",\"ext\":\"\"}]");
        waitUntil(() -> messages(chat).messages.size() == 6);
        String[] holders = {"CustomMessageTextHolder", "CustomerMessageImageHolder", "CustomMessageAudioHolder",
                "CustomMessageGiftHolder", "CustomMessageVideoChatHolder", "CustomMessageRichTxtHolder"};
        for (int i = 0; i < 6; i++) {
            // Laying out first ensures that position i has a holder before its class is read.
            row(chat, i);
            assertEquals(holders[i], messages(chat).findViewHolderForAdapterPosition(i).getClass().getSimpleName());
        }
        assertTrue(texts(row(chat, 0)).contains("嗨"));
        assertTrue(texts(row(chat, 3)).contains("玫瑰"));
        Spanned text = (Spanned) ((TextView) row(chat, 5).findViewById(R.id.msg_body_tv)).getText();
        assertEquals("玫瑰给小紫，小紫送你", text.toString());
        ClickableSpan[] users = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, users.length);
        for (ClickableSpan u : users) assertEquals("小紫", text.subSequence(text.getSpanStart(u), text.getSpanEnd(u)).toString());

        // a picture still loading when its row is bound to another picture does not replace that one
        waitUntil(() -> messages(chat).messages.get(1).getDataPath() != null);
        peer.call("/msg/send", "toUserId", to, "type", "2", "content", "{\"imageUrl\":\"" + TestSupport.server().baseUrl() + "/img/b.png\"}");
        waitUntil(() -> messages(chat).messages.size() == 7);
        row(chat, 6);
        CustomerMessageImageHolder holder = (CustomerMessageImageHolder) messages(chat).findViewHolderForAdapterPosition(6);
        messages(chat).getAdapter().bindViewHolder(holder, 1);
        waitUntil(() -> messages(chat).messages.get(6).getDataPath() != null);
        assertTrue(TestSupport.shownImage(holder.contentImage).toString().endsWith("_a.png"));
    }

    static String texts(View v) {
        // A TextView gives its text, and a ViewGroup joins its children's texts depth first with |
        // after each. Any other view gives an empty string.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i))).append('|');
        return sb.toString();
    }

    @Test
    public void statusBannerPeerAvatarAndCallButton() {
        Peer self = Peer.phone(), peer = Peer.qq("小橙");
        // Turning on the peer's threshold option before the chat opens is what must make
        // thresholdLayout visible.
        peer.call("/option/threshold", "threshold", "true");
        peer.sendText(self.id, "在吗");
        ChatActivity chat = openChat(self, peer);
        waitUntil(() -> chat.thresholdLayout.getVisibility() == View.VISIBLE && last(chat) != null);
        // The left avatar of an incoming row opens the peer's profile with the peer's user JSON.
        row(chat, 0).findViewById(R.id.left_user_icon_view).performClick();
        assertTrue(waitStarted(UserInfoActivity.class).getStringExtra("user").contains("小橙"));
        TestSupport.click(chat, R.id.video_btn);
        assertTrue(chat.callDialog.isShowing());
    }
}
