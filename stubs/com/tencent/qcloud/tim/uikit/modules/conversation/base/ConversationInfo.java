// Stand-in for TUIKit's ConversationInfo: one row of the conversation list (id = the C2C peer's identifier).
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

public class ConversationInfo {
    public String id;
    public String title;
    public String iconUrl;
    public int unRead;
    public String lastMessageText;
    /** Unix seconds. */
    public long lastMessageTime;

    public String getId() {
        return id;
    }
}
