/*
 * Turns IM SDK callbacks into posts on the app's EventBus so screens can react without holding the
 * IM listener. Only one-to-one (C2C) messages whose first element is custom are handled. That
 * element's bytes are parsed as a BaseChat, and its type selects either the private chat path,
 * which posts an UnreadCountEvent and for gifts a GiftHolder, or the video path, which wraps the
 * command in a MessageHolder. Group and system messages, non-custom first elements and other
 * message types are dropped without any post.
 */
package app.system;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.UserSigExpiredEvent;
import com.fenlatix.livechat.bean.message.MessageType;
import com.fenlatix.livechat.bean.message.chat.BaseChat;
import com.fenlatix.livechat.bean.message.video.VideoCommand;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.ChatType;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.CommonChat;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.GiftMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.TxtMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.VideoMessage;

import app.base.EventBus;
import app.image.ToastUtils;
import app.model.LogoutEvent;
import app.model.GiftHolder;
import app.model.UnreadCountEvent;
import app.model.message.MessageHolder;
import app.util.JsonUtil;
import app.util.LogUtil;

import java.util.List;

/**
 * IM事件监听，将收到的消息转发为应用内事件
 */

public class ChatEventListener extends IMEventListener {

    /**
     * Calls super first, then shows a toast and posts LogoutEvent for subscribers.
     */
    @Override
    public void onForceOffline() {
        super.onForceOffline();
        ToastUtils.show(R.string.force_offline);
        EventBus.post(new LogoutEvent());
    }

    /**
     * Calls super, then posts UserSigExpiredEvent; unlike onForceOffline, no toast is shown.
     */
    @Override
    public void onUserSigExpired() {
        super.onUserSigExpired();
        EventBus.post(new UserSigExpiredEvent());
    }

    /**
     * 主要用于接收 VIDEO 视频消息，和PRIVATE_CHAT私聊消息
     */
    @Override
    public void onNewMessages(List<TIMMessage> msgs) {
        // A null or empty list is ignored; otherwise each message is handled on its own, in list
        // order.
        if(msgs!=null&&msgs.size()>0){
            for(TIMMessage msg:msgs){
                TIMConversationType type=msg.getConversation().getType();
                if(type== TIMConversationType.C2C){
                    // Only the first element is inspected; any further elements of the same
                    // message are not read.
                    if(msg.getElement(0).getType()== TIMElemType.Custom){
                        TIMCustomElem element=(TIMCustomElem) msg.getElement(0);
                        // The custom bytes are decoded with the platform default charset. For each
                        // branch the content is turned back into JSON with JsonUtil.toJson and
                        // parsed again into the concrete type.
                        BaseChat baseChat=BaseChat.parseFromJson(new String(element.getData()));
                        if(baseChat.getMsgType()== MessageType.P_CHAT.getType()){
                            LogUtil.logError("收到私聊消息："+new String(element.getData()));
                             // Parsed here only to read its chat type for the gift check.
                             CommonChat commonChat=CommonChat.parseFromJson(JsonUtil.toJson(baseChat.getContent()));
                             // A gift posts a GiftHolder as well as the UnreadCountEvent below,
                             // not instead of it.
                             if(commonChat.getChatType()==ChatType.GIFT.getType()){
                                 EventBus.post(new GiftHolder(GiftMessage.parseFromJson(JsonUtil.toJson(baseChat.getContent()))));
                             }
                             EventBus.post(new UnreadCountEvent());
                        }else if(baseChat.getMsgType()==MessageType.VIDEO.getType()){
                            // The command read from VideoMessage picks the branch; for CHAT the
                            // same content is parsed a second time as TxtMessage, so the holder
                            // carries both.
                            VideoMessage videoMessage=VideoMessage.parseFromJson(JsonUtil.toJson(baseChat.getContent()));
                            LogUtil.logError("收到视频消息指令："+baseChat.toJsonString());
                            if(videoMessage.getCommand()==VideoCommand.CHAT.getCommand()){
                                LogUtil.logError("接到视频里的聊天消息");
                                TxtMessage txtMessage=TxtMessage.parseFromJson(JsonUtil.toJson(baseChat.getContent()));
                                MessageHolder messageHolder=new MessageHolder(videoMessage);
                                messageHolder.setText(txtMessage);
                                EventBus.post(messageHolder);
                            }else if(videoMessage.getCommand()==VideoCommand.CALLING.getCommand()){
                                LogUtil.logError("接到呼叫");
                            }else if(videoMessage.getCommand()==VideoCommand.CALL_CANCEL.getCommand()){
                                LogUtil.logError("取消呼叫");
                                EventBus.post(new MessageHolder(videoMessage));
                            }else if(videoMessage.getCommand()==VideoCommand.REJECTED.getCommand()){
                                LogUtil.logError("拒绝接听");
                                EventBus.post(new MessageHolder(videoMessage));
                            }else if(videoMessage.getCommand()==VideoCommand.START_VIDEO.getCommand()){
                                LogUtil.logError("开始视频");
                                EventBus.post(new MessageHolder(videoMessage));
                            }else if(videoMessage.getCommand()==VideoCommand.FINISH_VIDEO.getCommand()){
                                LogUtil.logError("结束视频");
                                EventBus.post(new MessageHolder(videoMessage));
                            }else if(videoMessage.getCommand()==VideoCommand.CALL_INTERRUPT.getCommand()){
                                LogUtil.logError("呼叫超时");
                               EventBus.post(new MessageHolder(videoMessage));
                            }
                        }
                    }
                } else if(type== TIMConversationType.Group){
                    //群组消息
                } else if(type== TIMConversationType.System){
                    //系统消息
                }
            }
        }


    }
}
