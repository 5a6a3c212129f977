/*
 * Binds a custom rich-text message into a HornTextView and forwards taps on its clickable parts.
 * layoutVariableViews decodes the first element as BaseChat and then TxtMessage, which accepts
 * content as an object or a string. It shows the text through setHorn, or a red placeholder when
 * content is null. Non-zero font size and side colors from properties are applied last.
 * onTextClick posts a GetUserInfoEvent on the default EventBus.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.custom;

import android.view.View;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.event.GetUserInfoEvent;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.HornTextView;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.BaseChat;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.TxtMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageContentHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.GsonUtil;

import org.greenrobot.eventbus.EventBus;

public class CustomMessageRichTxtHolder extends MessageContentHolder implements HornTextView.TextClickListener {


    public HornTextView msgBodyText;

    public CustomMessageRichTxtHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_rich_txt;
    }

    @Override
    public void initVariableViews() {
        msgBodyText = rootView.findViewById(R.id.msg_body_tv);
        // Registered once when the views are created, so onTextClick receives clicks for whichever
        // message is bound later.
        msgBodyText.setListener(this);
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {
        msgBodyText.setVisibility(View.VISIBLE);

        TIMCustomElem timCustomElem = (TIMCustomElem) msg.getTIMMessage().getElement(0);
        BaseChat baseChat = BaseChat.parseFromJson(new String(timCustomElem.getData()));
        // Content is serialized again from the generic BaseChat and parsed as TxtMessage, which
        // also accepts content as a bare string.
        final TxtMessage txtMessage = TxtMessage.parseFromJson(GsonUtil.toJson(baseChat.getContent()));
        // When content is null, the placeholder 未知消息 is shown in red instead of the text.
        if (txtMessage.getContent() == null) {
            msgBodyText.setTextColor(rootView.getResources().getColor(R.color.red));
            msgBodyText.setText("未知消息");
        } else {
            msgBodyText.setTextColor(rootView.getResources().getColor(R.color.black));
            msgBodyText.setHorn(txtMessage.getContent().getText());
        }
        if (properties.getChatContextFontSize() != 0) {
            msgBodyText.setTextSize(properties.getChatContextFontSize());
        }
        // This runs after the red or black choice, so a non-zero configured color also replaces
        // the red of the placeholder.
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

    @Override
    public void onTextClick(Object value) {
        // The cast requires the clicked value to be a Long; any other type throws
        // ClassCastException.
        EventBus.getDefault().post(new GetUserInfoEvent((Long) value));
    }
}
