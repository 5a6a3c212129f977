// Stand-in for TUIKit's com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo (the C2C peer of a chat screen).
package com.tencent.qcloud.tim.uikit.modules.chat.base;

public class ChatInfo {
    public String chatName;
    public String id;
    public String face;

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }
}
