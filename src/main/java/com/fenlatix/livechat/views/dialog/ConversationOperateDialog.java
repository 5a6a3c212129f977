/*
 * Bottom sheet offering two bulk actions on instant-messaging conversations: marking messages
 * read, and deleting conversations together with their local messages. showOptions records whether
 * the action targets every conversation (scope 1) or a single peer conversation, relabels the two
 * action buttons to match, and shows the sheet. Each action closes the sheet first and then calls
 * the IM SDK's TIMManager. Read marking reports back through UnreadCountEvent on success, while
 * deletion is followed by a delayed ConversationsDeletedEvent.
 */
package com.fenlatix.livechat.views.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.views.TranslateButton;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import app.base.EventBus;
import app.model.ConversationsDeletedEvent;
import app.model.UnreadCountEvent;
import app.image.DensityUtil;

import java.util.List;

public class ConversationOperateDialog extends BottomDialog implements View.OnClickListener {
    public TranslateButton ignoreButton;
    public TranslateButton deleteButton;
    public TranslateButton closeButton;

    /**
     * Scope 1 acts on the whole conversation list. Any other value acts on the single conversation
     * named by conversationId, which is then always looked up as a one-to-one (C2C) conversation.
     */
    public int conversationScope;
    public String conversationId;

    public ConversationOperateDialog(Context context) {
        super(context);
        initView();
    }

    /**
     * Inflates the layout and keeps the three buttons so showOptions can relabel them. It also
     * sizes the window to the full screen width at the bottom.
     */
    public void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_conversation_operate, null);
        setContentView(view);
        ignoreButton = view.findViewById(R.id.ignore_btn);
        deleteButton = view.findViewById(R.id.delete_btn);
        closeButton = view.findViewById(R.id.close_btn);

        ignoreButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams =
                    window.getAttributes();
            layoutParams.width = DensityUtil.getScreenWidth(getContext());
            layoutParams.y = 0;
            window.setAttributes(layoutParams);
        }
    }

    public void showOptions(int conversationScope, String conversationId) {
        this.conversationScope = conversationScope;
        this.conversationId = conversationId;
        // The labels use the all-conversations wording for scope 1 and the single-conversation
        // wording otherwise, so the visible text matches the branch onClick will take.
        if (conversationScope == 1) {
            ignoreButton.setString("忽略所有未读消息");
            deleteButton.setString("删除所有会话记录");
        } else {
            ignoreButton.setString("忽略未读消息");
            deleteButton.setString("删除会话记录");
        }
        show();
    }

    /**
     * Each branch dismisses the sheet itself; a tap on any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ignore_btn:
                // Dismissed before the SDK calls, so the sheet closes even when the list is empty
                // or a call fails.
                dismiss();
                if (conversationScope == 1) {
                    List<TIMConversation> conversations = TIMManager.getInstance().getConversationList();
                    for (int i = 0; i < conversations.size(); i++) {
                        // Marks each conversation read up to its last message. Each success posts
                        // its own UnreadCountEvent, so N conversations can produce up to N events.
                        // Failures are silently dropped.
                        conversations.get(i).setReadMessage(conversations.get(i).getLastMsg(), new TIMCallBack() {
                            @Override
                            public void onError(int code, String desc) {

                            }

                            @Override
                            public void onSuccess() {
                                EventBus.post(new UnreadCountEvent());
                            }
                        });
                    }

                } else {
                    // Marks the one C2C conversation read up to its last message. Success posts a
                    // single UnreadCountEvent, and a failure is ignored.
                    TIMConversation conversation = TIMManager.getInstance().
                            getConversation(TIMConversationType.C2C, conversationId);
                    conversation.setReadMessage(conversation.getLastMsg(), new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {

                        }

                        @Override
                        public void onSuccess() {
                            EventBus.post(new UnreadCountEvent());
                        }
                    });
                }
                break;
            case R.id.delete_btn:
                dismiss();
                // Scope 1 deletes every conversation in the SDK's list; otherwise only the C2C
                // conversation with conversationId is removed.
                if (conversationScope == 1) {
                    List<TIMConversation> conversations = TIMManager.getInstance().getConversationList();
                    for (int i = 0; i < conversations.size(); i++) {
                        // Every conversation is deleted as its own type using its peer id.
                        TIMManager.getInstance().deleteConversationAndLocalMsgs(
                                conversations.get(i).getType(), conversations.get(i).getPeer());
                    }
                } else {
                    TIMManager.getInstance().deleteConversationAndLocalMsgs(
                            TIMConversationType.C2C, conversationId);
                }

                // Posted through postDelayed after the delete calls are issued, not from a
                // completion callback. Listeners therefore get exactly one event per delete tap,
                // whichever scope was used.
                EventBus.postDelayed(new ConversationsDeletedEvent(true), 0, 500L);

                break;

            // Close only dismisses; scope and id stay set until the next showOptions overwrites
            // them.
            case R.id.close_btn:
                dismiss();
                break;
        }
    }
}
