// Stand-in for TUIKit's ConversationLayout: the conversation list view of the messages tab.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ConversationLayout extends LinearLayout {
    public ConversationListLayout conversationList;

    public ConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view holds only the list and has no title bar, unlike TUIKit's ConversationLayout,
        // which also has one.
        conversationList = new ConversationListLayout(context);
        addView(conversationList, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Shows the IM's conversations and keeps them current. */
    public void initDefault() {
        ConversationManagerKit.getInstance().layout = this;
        loadConversaions();
    }

    public void loadConversaions() {
        conversationList.setDataSource(ConversationManagerKit.getInstance().loadConversation());
    }

    public ConversationListLayout getConversationList() {
        return conversationList;
    }
}
