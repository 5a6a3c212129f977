// Stand-in for TUIKit's MessageLayout: the chat's message list (a RecyclerView); each chat payload type gets the app's custom holder (text, image, gift, voice, rich text, call record); other messages are not listed.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.ChatType;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageContentHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.custom.CustomMessageAudioHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.custom.CustomMessageGiftHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.custom.CustomMessageRichTxtHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.custom.CustomMessageTextHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.custom.CustomMessageVideoChatHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.custom.CustomerMessageImageHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageLayout extends RecyclerView {

    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    /** Text size and colours of message content; 0 = the layout's own. */
    public static class Properties {
        private static final Properties instance = new Properties();
        public int chatContextFontSize;
        public int rightChatContentFontColor;
        public int leftChatContentFontColor;

        public static Properties getInstance() {
            return instance;
        }

        public int getChatContextFontSize() {
            return chatContextFontSize;
        }

        public int getRightChatContentFontColor() {
            return rightChatContentFontColor;
        }

        public int getLeftChatContentFontColor() {
            return leftChatContentFontColor;
        }
    }

    public final List<MessageInfo> messages = new ArrayList<>();
    public OnItemClickListener onItemClickListener;
    /** Kept for the app; every listed message has its own holder, so none is drawn through it. */
    public IOnCustomMessageDrawListener onCustomMessageDrawListener;
    public String peerFace;
    public String selfFace;

    public MessageLayout(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new MessageAdapter());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnCustomMessageDrawListener(IOnCustomMessageDrawListener listener) {
        onCustomMessageDrawListener = listener;
    }

    /** Appends the messages a holder can show, oldest first, and scrolls to the newest. */
    public void addMessages(List<TIMMessage> msgs) {
        // No load-more handler exists here, unlike TUIKit's MessageLayout, which asks for older
        // messages when the list reaches its top; this list only grows through these calls.
        for (TIMMessage m : msgs) {
            MessageInfo info = new MessageInfo(m);
            if (info.msgType >= ChatType.TEXT.getType() && info.msgType <= ChatType.VIDEO_CHAT.getType()) messages.add(info);
        }
        getAdapter().notifyDataSetChanged();
        if (!messages.isEmpty()) scrollToPosition(messages.size() - 1);
    }

    public void clear() {
        messages.clear();
        getAdapter().notifyDataSetChanged();
    }

    public void setSelfFace(String face) {
        selfFace = face;
        getAdapter().notifyDataSetChanged();
    }

    class MessageAdapter extends Adapter<MessageContentHolder> {
        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            return messages.get(position).msgType;
        }

        @Override
        public MessageContentHolder onCreateViewHolder(ViewGroup parent, int type) {
            View item = MessageContentHolder.createItemView(parent.getContext());
            if (type == ChatType.TEXT.getType()) return new CustomMessageTextHolder(item);
            if (type == ChatType.IMAGE.getType()) return new CustomerMessageImageHolder(item);
            if (type == ChatType.GIFT.getType()) return new CustomMessageGiftHolder(item);
            if (type == ChatType.VOICE.getType()) return new CustomMessageAudioHolder(item);
            if (type == ChatType.RICH_TXT.getType()) return new CustomMessageRichTxtHolder(item);
            return new CustomMessageVideoChatHolder(item);
        }

        @Override
        public void onBindViewHolder(MessageContentHolder holder, int position) {
            MessageInfo msg = messages.get(position);
            holder.onItemClickListener = onItemClickListener;
            holder.layoutViews(msg, position, msg.isSelf() ? selfFace : peerFace);
        }
    }
}
