// Stand-in for TUIKit's ConversationManagerKit: builds the conversation list rows from the IM's conversations (peer nick/face asked from the IM profiles once) and reloads the shown ConversationLayout on IM changes.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConversationManagerKit implements TIMRefreshListener, TIMMessageListener {
    private static final ConversationManagerKit instance = new ConversationManagerKit();

    public long selfId;
    ConversationLayout layout;
    final Map<String, TIMUserProfile> profiles = new HashMap<>();
    final Set<String> asked = new HashSet<>();

    public static ConversationManagerKit getInstance() {
        return instance;
    }

    /** The logged-in user's id; a conversation with oneself is not listed. */
    public void setSelfId(long selfId) {
        this.selfId = selfId;
    }

    /** Rows, newest message first. */
    public List<ConversationInfo> loadConversation() {
        List<ConversationInfo> list = new ArrayList<>();
        final List<String> missing = new ArrayList<>();
        for (TIMConversation c : TIMManager.getInstance().getConversationList()) {
            if (c.getPeer().equals(String.valueOf(selfId))) continue;
            ConversationInfo info = new ConversationInfo();
            info.id = c.getPeer();
            TIMUserProfile p = profiles.get(info.id);
            info.title = p == null || p.getNickName().isEmpty() ? info.id : p.getNickName();
            info.iconUrl = p == null ? null : p.getFaceUrl();
            info.unRead = (int) c.getUnreadMessageNum();
            TIMMessage last = c.getLastMsg();
            info.lastMessageTime = last.timestamp();
            info.lastMessageText = new MessageInfo(last).extra;
            list.add(info);
            if (p == null && asked.add(info.id)) missing.add(info.id);
        }
        list.sort((a, b) -> Long.compare(b.lastMessageTime, a.lastMessageTime));
        if (!missing.isEmpty()) {
            TIMFriendshipManager.getInstance().getUsersProfile(missing, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int code, String desc) {
                    asked.removeAll(missing);
                }

                @Override
                public void onSuccess(List<TIMUserProfile> list) {
                    for (TIMUserProfile p : list) profiles.put(p.getIdentifier(), p);
                    onRefresh();
                }
            });
        }
        return list;
    }

    @Override
    public void onRefresh() {
        if (layout != null) layout.loadConversaions();
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        onRefresh();
        return false;
    }
}
