// Stand-in for TUIKit's com.tencent.qcloud.tim.uikit.modules.message.MessageInfo: one IM message as the chat list shows it; msgType is the chatType of its custom element's BaseChat envelope (0 if none), extra a one-line summary.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.ChatType;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.TxtMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.VideoChatMessage;
import com.tencent.qcloud.tim.uikit.utils.GsonUtil;

public class MessageInfo {
    public TIMMessage timMessage;
    public int msgType;
    public String extra = "[未知消息]";
    public String dataPath;
    public int imgWidth;
    public int imgHeight;

    public MessageInfo(TIMMessage timMessage) {
        this.timMessage = timMessage;
        if (timMessage.getElementCount() == 0 || timMessage.getElement(0).getType() != TIMElemType.Custom) return;
        try {
            JsonObject chat = GsonUtil.parseJson(new String(((TIMCustomElem) timMessage.getElement(0)).getData()))
                    .getAsJsonObject("content");
            msgType = chat.get("chatType").getAsInt();
            if (msgType == ChatType.TEXT.getType() || msgType == ChatType.RICH_TXT.getType()) {
                extra = TxtMessage.parseFromJson(chat.toString()).getContent().getText().replaceAll("<[^>]*>", "");
            } else if (msgType == ChatType.VIDEO_CHAT.getType()) {
                extra = VideoChatMessage.parseFromJson(chat.toString()).getContent().getText();
            } else if (msgType == ChatType.IMAGE.getType()) {
                extra = "[图片]";
            } else if (msgType == ChatType.GIFT.getType()) {
                extra = "[礼物]";
            } else if (msgType == ChatType.VOICE.getType()) {
                extra = "[语音]";
            }
        } catch (Exception e) {
            // not a chat envelope: msgType stays 0
        }
    }

    public String getFromUser() {
        return timMessage.getSender();
    }

    public boolean isSelf() {
        return timMessage.isSelf();
    }

    public TIMMessage getTIMMessage() {
        return timMessage;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }
}
