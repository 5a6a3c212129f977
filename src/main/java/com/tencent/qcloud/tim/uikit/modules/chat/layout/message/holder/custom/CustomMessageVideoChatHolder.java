/*
 * Renders a call-record custom message in the chat list. The element's raw bytes are decoded as
 * JSON into a BaseChat wrapper, its content is turned back into JSON and parsed again as a
 * VideoChatMessage, and that result picks one of three sibling layouts. initVariableViews must run
 * before layoutVariableViews, because the latter only touches the view fields it fills in. After
 * the content-based styling, font size and colours from the shared properties override the body
 * text wherever they are non-zero.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.custom;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.face.FaceManager;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.BaseChat;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.VideoChatMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageContentHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.GsonUtil;

public class CustomMessageVideoChatHolder extends MessageContentHolder {

    /**
     * freeLayout, normalLayout and tipLayout are alternatives: each branch that renders content
     * shows exactly one of them and hides the other two, so a recycled holder does not keep the
     * previous choice.
     */
    public RelativeLayout freeLayout;
    public TextView freeTimeTxt;
    public LinearLayout normalLayout;
    public TextView msgBodyText;
    public ImageView iconImage;
    public LinearLayout tipLayout;
    public TextView tipText;

    public CustomMessageVideoChatHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_video_chat;
    }

    @Override
    public void initVariableViews() {

        freeLayout = rootView.findViewById(R.id.free_call_layout);
        freeTimeTxt = rootView.findViewById(R.id.free_time_txt);
        normalLayout = rootView.findViewById(R.id.call_layout);
        msgBodyText = rootView.findViewById(R.id.msg_body_tv);
        iconImage = rootView.findViewById(R.id.icon);
        tipLayout = rootView.findViewById(R.id.tip_layout);
        tipText = rootView.findViewById(R.id.tip_body_txt);
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {
        msgBodyText.setVisibility(View.VISIBLE);
        // Only the first element of the message is read. The cast throws ClassCastException if
        // that element is not a custom element.
        TIMCustomElem elem = (TIMCustomElem) msg.getTIMMessage().getElement(0);
        // Two-step decode: the outer content object is serialised back to a JSON string so it can
        // be parsed with VideoChatMessage's own shape. new String decodes the bytes with the
        // platform default charset.
        VideoChatMessage message = VideoChatMessage.parseFromJson(GsonUtil.toJson(BaseChat.parseFromJson(new String(elem.getData())).getContent()));

        // A missing content object falls back to placeholder text in red, with the call icon
        // hidden.
        if (message.getContent() == null) {
            msgBodyText.setTextColor(rootView.getResources().getColor(R.color.red));
            iconImage.setVisibility(View.GONE);
            msgBodyText.setText("未知消息");
        } else {
            // The free-call layout is used only for the sender's own message, and only when both
            // state and free equal 1. The text is then shown after a duration label.
            if (msg.isSelf() && message.getContent().getState() == 1 && message.getContent().getFree() == 1) {
                freeLayout.setVisibility(View.VISIBLE);
                normalLayout.setVisibility(View.GONE);
                tipLayout.setVisibility(View.GONE);
                FaceManager.handlerEmojiText(freeTimeTxt, "通话时长：" + message.getContent().getText());
                // The bubble background is removed for the free and tip layouts, so they render
                // without the frame.
                msgContentFrame.setBackground(null);
            } else if (message.getContent().getText().contains("花币不足")) {
                freeLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.GONE);
                tipLayout.setVisibility(View.VISIBLE);
                FaceManager.handlerEmojiText(tipText, message.getContent().getText());
                msgContentFrame.setBackground(null);
            } else {
                freeLayout.setVisibility(View.GONE);
                tipLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);

                iconImage.setVisibility(View.VISIBLE);

                // Type 1 picks the voice icon. Every other value, including 0, falls through to
                // the video icon.
                if (message.getContent().getType() == 1) {
                    iconImage.setImageResource(R.drawable.ic_voice);
                } else {
                    iconImage.setImageResource(R.drawable.ic_video);
                }

                msgBodyText.setTextColor(rootView.getResources().getColor(R.color.black));
                FaceManager.handlerEmojiText(msgBodyText, message.getContent().getText());
            }
        }

        // Zero means unset for these properties, so only non-zero values apply. A non-zero colour
        // replaces the red or black chosen above, using the right-side setting for own messages
        // and the left-side setting for others.
        if (properties.getChatContextFontSize() != 0) {
            msgBodyText.setTextSize(properties.getChatContextFontSize());
        }
        if (msg.isSelf()) {
            if (properties.getRightChatContentFontColor() != 0) {
                msgBodyText.setTextColor(properties.getRightChatContentFontColor());
            }
        } else {
            if (properties.getLeftChatContentFontColor() != 0) {
                msgBodyText.setTextColor(properties.getLeftChatContentFontColor());
            }
        }
    }
}
