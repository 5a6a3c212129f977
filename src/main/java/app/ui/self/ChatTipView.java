/*
 * Shows an incoming one-to-one chat message as a banner at the top of the current activity, with
 * the sender's avatar, nickname, a preview of the message and an unread count. The static show
 * method decides whether to show the banner, removes any previous banner, adds the new one to the
 * top activity's content view and starts the slide animation. Touch handling lets an upward drag
 * dismiss the banner. A tap removes it and opens ChatActivity with the sender JSON captured in
 * bindChat. Detaching clears the static instance, and show relies on that when it replaces an
 * older banner.
 */
package app.ui.self;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.ChatActivity;
import com.fenlatix.livechat.bean.message.chat.BaseChat;
import com.fenlatix.livechat.bean.message.chat.ChatType;
import com.fenlatix.livechat.bean.message.chat.CommonChat;
import com.fenlatix.livechat.bean.message.chat.GiftMessage;
import com.fenlatix.livechat.bean.message.chat.TxtMessage;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import app.base.AppManager;
import app.config.AppConfig;
import app.image.AnimationBuilder;
import app.image.AvatarLoader;
import app.image.DensityUtil;
import app.util.JsonUtil;

public class ChatTipView extends RelativeLayout implements View.OnTouchListener, View.OnClickListener {

    public TextView nickText;  //昵称
    public TextView contentText;  //消息
    public TextView unreadText;  //未读数量
    public ImageView headerImg;  //头像

    public View rootView;  //根视图
    /**
     * Sum of AppConfig.topMargin and 80dp in pixels, set in bindChat. onTouch measures upward
     * drags against it.
     */
    public float restY;  //提示框展开后底部的Y坐标
    public boolean dragged;  //是否已经拖动
    public AnimatorSet animator;
    public String senderJson = "";

    public ChatTipView(Context context, BaseChat chat) {
        super(context);
        bindChat(chat);
    }


    /**
     * The banner currently shown, or null once it detaches. playAnimation and onTouch animate this
     * static instance rather than this.
     */
    public static ChatTipView instance;


    public static void show(Context context, BaseChat chat) {
        if (AppManager.getInstance().getTopActivity() == null) {
            return;
        }
        // No banner is shown over activities whose class names contain CallActivity or
        // ILiveActivity.
        if (AppManager.getInstance().getTopActivity().getLocalClassName().contains("CallActivity") || AppManager.getInstance().getTopActivity().getLocalClassName().contains("ILiveActivity")) {
            return;
        }
        //当前已在与发送者的聊天界面时不弹窗
        if (AppManager.getInstance().getTopActivity().getLocalClassName().contains("ChatActivity")) {
            CommonChat commonChat = CommonChat.parseFromJson(JsonUtil.toJson(chat.getContent()));
            // The sender id comes from the message content parsed as CommonChat and is compared
            // with the id the open ChatActivity reports.
            if (((ChatActivity) AppManager.getInstance().getTopActivity()).getChatUserId() == commonChat.getFrom().getUserId()) {
                return;
            }
        }
        if (instance != null && instance.getParent() != null) {
            ViewGroup parentView = (ViewGroup) instance.getParent();
            if (parentView != null && parentView instanceof ViewGroup) {
                // Removing the old banner detaches it, and its onDetachedFromWindow nulls
                // instance. This happens before the new banner is assigned below, so the old
                // banner's detach cannot clear the new reference.
                parentView.removeView(instance);
            }
        }
        instance = new ChatTipView(AppManager.getInstance().getTopActivity(), chat);
        ViewGroup rootView = (ViewGroup) AppManager.getInstance().getTopActivity().findViewById(android.R.id.content);
        rootView.addView(instance);
        instance.playAnimation();
    }

    public void playAnimation() {

        AnimationBuilder animatorBuilder = AnimationBuilder.getInstance();
        // Three Y animators: 300 ms from 80dp above the top edge down to AppConfig.topMargin, 2000
        // ms staying at topMargin, and 300 ms back up to -80dp. The false flag is passed to
        // AnimationBuilder unchanged.
        animator = animatorBuilder.createAnimatorSet(false,
                AnimationBuilder.getInstance().createAnimator(instance, "Y", 300, -DensityUtil.dpToPx(getContext(), 80), AppConfig.topMargin),
                AnimationBuilder.getInstance().createAnimator(instance, "Y", 2000, AppConfig.topMargin, AppConfig.topMargin),
                AnimationBuilder.getInstance().createAnimator(instance, "Y", 300, AppConfig.topMargin, -DensityUtil.dpToPx(getContext(), 80))
        );


        animator.start();
    }

    public void bindChat(BaseChat baseChat) {

        // With attachToRoot true, inflate returns this view itself. rootView and this are
        // therefore the same object, and the layout's children become this view's children.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_chat_msg_tip, this, true);
        headerImg = (ImageView) rootView.findViewById(R.id.header_img);
        nickText = (TextView) rootView.findViewById(R.id.nick_txt);
        contentText = (TextView) rootView.findViewById(R.id.content_txt);
        unreadText = (TextView) rootView.findViewById(R.id.num_txt);

        // The content is round-tripped through JSON into CommonChat to read the sender and chat
        // type. Text and gift messages are parsed again into their own types to get the preview
        // text.
        CommonChat chat = CommonChat.parseFromJson(JsonUtil.toJson(baseChat.getContent()));
        // The sender object as JSON; onClick passes it on as the "user" extra.
        senderJson = JsonUtil.toJson(chat.getFrom());
        nickText.setText(chat.getFrom().getNick());
        AvatarLoader.loadUrl(getContext(), chat.getFrom().getFace(), headerImg);
        if (chat.getChatType() == ChatType.TEXT.getType()) {
            TxtMessage message = TxtMessage.parseFromJson(JsonUtil.toJson(baseChat.getContent()));
            contentText.setText(message.getContent().getText());
        } else if (chat.getChatType() == ChatType.VOICE.getType()) {
            contentText.setText("[语音]");
        } else if (chat.getChatType() == ChatType.GIFT.getType()) {
            GiftMessage message = GiftMessage.parseFromJson(JsonUtil.toJson(baseChat.getContent()));
            contentText.setText(message.getContent().getText());
        } else {
            contentText.setText("[未知消息]");
        }
        // The unread count comes from the IM SDK's C2C conversation, keyed by the sender's user id
        // as a string. With no conversation, the badge shows 1.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, chat.getFrom().getUserId() + "");
        if (conversation != null) {
            unreadText.setText(conversation.getUnreadMessageNum() + "");
        } else {
            unreadText.setText("1");
        }
        restY = AppConfig.topMargin + DensityUtil.dpToPx(getContext(), 80);

        rootView.findViewById(R.id.mainview).setOnClickListener(this);
        rootView.findViewById(R.id.mainview).setOnTouchListener(this);

    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each touch starts undragged, so a tap after an earlier drag is a click again.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragged = false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            //向上拖动超过三分之一时收起
            if (event.getRawY() < restY && restY - event.getRawY() > restY / 3) {
                animator.cancel();
                AnimationBuilder.getInstance().createAnimator(instance, "Y", 300, rootView.getY(), -DensityUtil.dpToPx(getContext(), 80)).start();
            }

            dragged = true;
        }
        // Until the first move, events pass through to the view's own onTouchEvent, which is
        // where clicks are detected; after a move, returning true consumes them, so a drag is no
        // click.
        if (dragged) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mainview) {

            // No navigation when no sender was bound; senderJson starts as "".
            if (TextUtils.isEmpty(senderJson)) {
                return;
            }
            ViewGroup parentView = (ViewGroup) getParent();
            if (parentView != null && parentView instanceof ViewGroup) {
                // Removing the banner detaches it, which clears instance, before the chat screen
                // is started from the top activity.
                parentView.removeView(this);
            }
            Intent intent = new Intent(AppManager.getInstance().getTopActivity(), ChatActivity.class);
            intent.putExtra("user", senderJson);
            AppManager.getInstance().getTopActivity().startActivity(intent);

        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the static reference whenever this banner leaves the window, whether through
        // show, a tap or any other removal.
        instance = null;
    }
}
