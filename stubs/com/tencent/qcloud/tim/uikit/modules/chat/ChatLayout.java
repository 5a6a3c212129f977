// Stand-in for TUIKit's ChatLayout: a C2C chat view = the message list of the peer's conversation (live: new messages are appended and marked read) above the input bar.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatLayout extends LinearLayout implements TIMMessageListener {
    public MessageLayout messageLayout;
    public InputLayout inputLayout;
    public ChatInfo chatInfo;

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the message list and the input bar are built here, with no title bar, unlike
        // TUIKit's ChatLayout, which also has a title bar that getTitleBar returns.
        setOrientation(VERTICAL);
        messageLayout = new MessageLayout(context);
        addView(messageLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        inputLayout = new InputLayout(context);
        addView(inputLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    /** Starts taking the IM's new messages. */
    public void initDefault() {
        TIMManager.getInstance().addMessageListener(this);
    }

    /** Shows the stored messages with this peer and marks them read. */
    public void setChatInfo(ChatInfo info) {
        chatInfo = info;
        messageLayout.clear();
        messageLayout.peerFace = info.getFace();
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, info.getId())
                .getLocalMessage(Integer.MAX_VALUE, null, new TIMValueCallBack<List<TIMMessage>>() {
                    @Override
                    public void onError(int code, String desc) {
                    }

                    @Override
                    public void onSuccess(List<TIMMessage> msgs) {
                        Collections.reverse(msgs);
                        messageLayout.addMessages(msgs);
                    }
                });
        markRead();
        String self = TIMManager.getInstance().getLoginUser();
        if (self == null) return;
        TIMFriendshipManager.getInstance().getUsersProfile(Collections.singletonList(self), new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> profiles) {
                if (!profiles.isEmpty()) messageLayout.setSelfFace(profiles.get(0).getFaceUrl());
            }
        });
    }

    public void exitChat() {
        TIMManager.getInstance().removeMessageListener(this);
        AudioPlayer.getInstance().stopPlayRecord();
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        if (chatInfo == null) return false;
        List<TIMMessage> mine = new ArrayList<>();
        for (TIMMessage m : msgs) {
            if (m.getConversation().getPeer().equals(chatInfo.getId())) mine.add(m);
        }
        if (!mine.isEmpty()) {
            messageLayout.addMessages(mine);
            markRead();
        }
        return false;
    }

    private void markRead() {
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, chatInfo.getId()).setReadMessage(null, null);
        ConversationManagerKit.getInstance().onRefresh();
    }
}
