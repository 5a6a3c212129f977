/*
 * Handles custom push messages and clicks on the app's own notifications. An incoming message is
 * parsed as a CommonMessage envelope, and msgType picks the path. Video signalling either rings
 * with a notification or opens the call screen, while chat messages raise a notification and an
 * optional in-app tip. Clicks route to ChatActivity or the call screen, or to LoginTypeActivity
 * when no activity is tracked. The receiver reads and writes shared flags in AppConfig:
 * foreground, loggedIn, pendingCallJson and pendingChatUser.
 */
package com.fenlatix.livechat.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.fenlatix.livechat.activity.ChatActivity;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.activity.LoginTypeActivity;
import com.fenlatix.livechat.bean.message.MessageType;
import com.fenlatix.livechat.bean.message.chat.AudioMessage;
import com.fenlatix.livechat.bean.message.chat.BaseChat;
import com.fenlatix.livechat.bean.message.chat.ChatType;
import com.fenlatix.livechat.bean.message.chat.CommonChat;
import com.fenlatix.livechat.bean.message.chat.GiftMessage;
import com.fenlatix.livechat.bean.message.chat.TxtMessage;
import com.fenlatix.livechat.bean.message.video.CommonMessage;
import com.fenlatix.livechat.bean.message.video.VideoCommand;
import com.fenlatix.livechat.bean.message.video.VideoMessage;

import app.base.AppManager;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.image.LiveCallHelper;
import app.ui.self.ChatTipView;
import app.util.AlertUtil;
import app.util.JsonUtil;
import app.util.LogUtil;
import app.util.NotificationUtil;

/**
 * 自定义推送接收器
 * 视频呼叫消息（呼叫、取消、超时）的通知
 * 普通聊天(文本，语音，礼物)的通知
 * 通知栏点击处理
 */
public class JPushCustomReceiver extends BroadcastReceiver
{
    /**
     * Returns early when call notifications are turned off in AppPrefs. The notification ID is the
     * sender's userId with "1" appended, so userId 1057 gives 10571. Chat notifications append "2"
     * instead, which gives the same sender's call and chat notifications different IDs. isAnswer
     * is passed into the click intent.
     */
    private void notifyVideoMessage(Context context, String content, VideoMessage videoMessage, boolean isAnswer, boolean isOngoing)
    {
        if (!AppPrefs.getInstance().getCallNotify())
        {
            return;
        }
        NotificationUtil.showNotification(context, videoMessage.getFrom().getNick(),content,
                Integer.parseInt(videoMessage.getFrom().getUserId() + "1"),
                NotificationUtil.createVideoClickIntent(context, videoMessage, isAnswer), false);
    }

    /**
     * json is the chat content re-serialized by the caller; its preview text is chosen by
     * chatType.
     */
    private void notifyChatMessage(Context context,String json,CommonChat commonChat){
        if(!AppPrefs.getInstance().getMsgNotify()){
            return;
        }

        // The alarm starts before the type check, so it sounds even for chat types that end up
        // with no notification.
        AlertUtil.startAlarm(context);
        String content = null;
        if(commonChat.getChatType() == ChatType.TEXT.getType()){
            content = TxtMessage.parseFromJson(json).getContent().getText();
        }else if(commonChat.getChatType() == ChatType.VOICE.getType()){
            AudioMessage.parseFromJson(json);
            // Voice messages show a fixed label instead of message text.
            content = "[语音]";
        }else if(commonChat.getChatType() == ChatType.GIFT.getType()){
            content = GiftMessage.parseFromJson(json).getContent().getText();
        }

        // Only text, voice and gift types set content; any other chat type leaves it null and
        // shows no notification. The ID scheme matches the video one but with "2" appended, so
        // userId 1057 gives 10572.
        if(content!=null){
            NotificationUtil.showNotification(context,commonChat.getFrom().getNick(),content,
                    Integer.parseInt(commonChat.getFrom().getUserId() + "2"),
                    NotificationUtil.createChatClickIntent(context,JsonUtil.toJson(commonChat.getFrom())),false);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        LogUtil.logError("接收到推送："+AppConfig.foreground);
        Bundle bundle = intent.getExtras();
        // Broadcasts without extras carry no message and are ignored.
        if (null == bundle)
        {
            return;
        }
        String action = intent.getAction();
        if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action))
        {
            // Messages are dropped entirely while no user is logged in.
            if (!AppConfig.loggedIn)return;
            //接收消息
            String content = bundle.getString("cn.jpush.android.MESSAGE");//获取信息
            // The same raw string is parsed first as this envelope, then again as BaseChat on the
            // chat path.
            CommonMessage commonMessage = CommonMessage.parseFromJson(content);
            if (commonMessage.getMsgType() == MessageType.VIDEO.getType())
            {
                // content has no concrete type after raw parsing, so it is turned back into JSON
                // and parsed as a VideoMessage.
                VideoMessage videoMessage = VideoMessage.parseFromJson(JsonUtil.toJson(commonMessage.getContent()));
                if (videoMessage.getCommand() == VideoCommand.CALLING.getCommand())
                {
                    //接到呼叫
                    LogUtil.logError("接到呼叫");
                    // In the background, the call JSON is kept in AppConfig.pendingCallJson,
                    // ringing starts and a notification is posted. In the foreground, the call
                    // screen is opened directly from the HomeActivity instance.
                    if (!AppConfig.foreground)
                    {
                        LogUtil.logError("显示通知");
                        //后台接到通话消息
                        AppConfig.pendingCallJson = videoMessage.toJsonString();//在这里将参数临时存储起来
                        AlertUtil.startAlerts(context);
                        notifyVideoMessage(context,"邀请你进行视频通话",videoMessage,
                                true,true);
                        // API level 29 and later restrict starting activities from the background,
                        // so only API 28 and below also launch a screen here. That screen is
                        // LoginTypeActivity when no activity is tracked, and otherwise the call
                        // screen over the top activity.
                        if(Build.VERSION.SDK_INT <= 28){
                            if(AppManager.getInstance().getTopActivity() == null){
                                Intent loadIntent=new Intent(context,LoginTypeActivity.class);
                                // The context here is not an Activity, so a new task is needed to
                                // start one.
                                loadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(loadIntent);
                            }else{
                                LiveCallHelper.getInstance().startCallActivityWithJson(AppManager.getInstance().getTopActivity(),videoMessage.toJsonString());
                            }
                        }
                    } else
                    {
                        //在前台接到通话
                        LiveCallHelper.getInstance().startCallActivityWithJson(AppManager.getInstance().findActivity(HomeActivity.class),videoMessage.toJsonString());
                    }
                } else if(videoMessage.getCommand() == VideoCommand.CALL_CANCEL.getCommand()){
                    // Cancel and timeout both stop the ringing started for CALLING and post an
                    // informational notification with isAnswer false. REJECTED, START_VIDEO,
                    // FINISH_VIDEO and CHAT commands do nothing on this path.
                    LogUtil.logError("取消呼叫");
                    //取消呼叫
                    AlertUtil.stopAlerts();
                    notifyVideoMessage(context,"[视频通话]已取消",videoMessage,
                            false,false);
                }else if(videoMessage.getCommand() == VideoCommand.CALL_INTERRUPT.getCommand()){
                    LogUtil.logError("超时未接通");
                    //通话超时中断
                    AlertUtil.stopAlerts();
                    notifyVideoMessage(context,"[视频通话]超时未接通",videoMessage,
                            false,false);
                }
            }else {
                //普通聊天消息
                BaseChat baseChat = BaseChat.parseFromJson(bundle.getString("cn.jpush.android.MESSAGE"));
                // Any msgType other than VIDEO is read as chat: a BaseChat envelope whose content
                // is round-tripped into a CommonChat.
                CommonChat commonChat = CommonChat.parseFromJson(JsonUtil.toJson(baseChat.getContent()));
                //自己发的

                if(commonChat.getFrom().getUserId() == AppPrefs.getInstance().getUser().getUserId()){
                    // Messages whose sender is the logged-in user are dropped.
                    return;
                }

                // In the background, every chat message from someone else raises a notification,
                // subject to the message preference.
                if(!AppConfig.foreground){
                    //没在前台，通知栏通知
                    notifyChatMessage(context,JsonUtil.toJson(baseChat.getContent()),commonChat);
                }else {
                    // In the foreground, a notification is raised unless the top activity is a
                    // ChatActivity already open with this sender. When no activity is tracked,
                    // none is raised.
                    if(AppManager.getInstance().getTopActivity() != null){
                        //当前聊天页面

                        if(AppManager.getInstance().getTopActivity().getLocalClassName().contains("ChatActivity")){
                            // The class-name check above guards this cast. userId on ChatActivity
                            // is compared with the sender's ID.
                            if(((ChatActivity)AppManager.getInstance().getTopActivity()).userId != commonChat.getFrom().getUserId()){
                                //如果不在和他聊天的聊天页面中显示对方发来的消息
                                notifyChatMessage(context,JsonUtil.toJson(baseChat.getContent()),commonChat);
                            }
                        }else{
                            //不在聊天页面显示消息通知
                            notifyChatMessage(context,JsonUtil.toJson(baseChat.getContent()),commonChat);
                        }
                    }

                    // The in-app tip is shown whenever the preference is on, independent of
                    // whether a notification was raised. It parses the raw message once more.
                    if(AppPrefs.getInstance().getTopNotify()){
                        //前台显示通知显示栏
                        ChatTipView.show(context, BaseChat.parseFromJson(bundle.getString("cn.jpush.android.MESSAGE")));
                    }
                }
            }
        }else if("com.ilive.click.notify.chat".equals(action)){
            // Chat-notification click. With no tracked activity, the "user" extra is kept in
            // AppConfig.pendingChatUser and the login type screen starts in a new task. Otherwise
            // ChatActivity opens with that extra.
            if(AppManager.getInstance().getTopActivity() == null)
            {
                Intent loadIntent=new Intent(context,LoginTypeActivity.class);
                AppConfig.pendingChatUser = bundle.getString("user");
                loadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(loadIntent);
            }
            else
            {
                //聊天
                Intent chatIntent = new Intent(AppManager.getInstance().getTopActivity(), ChatActivity.class);
                chatIntent.putExtra("user",bundle.getString("user"));
                AppManager.getInstance().getTopActivity().startActivity(chatIntent);

            }
        }else if("com.ilive.click.notify.video".equals(action)){
            //通知栏：
            //接听，拒绝
            LogUtil.logError("视频intent:"+bundle.getString("call")+" "+bundle.getBoolean("valid"));
            // The "valid" extra selects the action. When true, the call is answered: the call JSON
            // goes to pendingCallJson before launching the login type screen, or straight to the
            // call screen. When false, it follows the same chat routing as a chat-notification
            // click, using the "user" extra.
            if(bundle.getBoolean("valid")){
                //接听
                if(AppManager.getInstance().getTopActivity() == null)
                {
                    Intent loadIntent=new Intent(context,LoginTypeActivity.class);
                    // The call JSON is stored before the activity starts so that it is in place by
                    // the time that screen runs.
                    AppConfig.pendingCallJson = bundle.getString("call");
                    loadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(loadIntent);
                }
                else
                {
                    LiveCallHelper.getInstance().startCallActivityWithJson(AppManager.getInstance().getTopActivity(),bundle.getString("call"));
                }
            }else{
                //拒绝
                if(AppManager.getInstance().getTopActivity() == null)
                {
                    Intent loadIntent=new Intent(context,LoginTypeActivity.class);
                    // Declining a call follows the same route as a chat click, keyed by the "user"
                    // extra.
                    AppConfig.pendingChatUser = bundle.getString("user");
                    loadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(loadIntent);
                }
                else
                {
                    //聊天
                    Intent chatIntent = new Intent(AppManager.getInstance().getTopActivity(), ChatActivity.class);
                    chatIntent.putExtra("user",bundle.getString("user"));
                    AppManager.getInstance().getTopActivity().startActivity(chatIntent);
                }
            }
        }
    }
}
