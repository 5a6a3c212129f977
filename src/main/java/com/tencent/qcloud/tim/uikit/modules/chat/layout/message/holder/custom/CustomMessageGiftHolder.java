/*
 * Binds a custom gift message. It decodes the first element's bytes into BaseChat, re-parses the
 * content as GiftMessage, then fills the body with the gift name and count and the nick line with
 * the receiver's nick. Glide loads the gift image and the receiver's face. Font size and
 * side-specific text colors from properties apply only when they are non-zero.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.custom;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.BaseChat;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.GiftMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageContentHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.GsonUtil;

import com.bumptech.glide.Glide;

public class CustomMessageGiftHolder extends MessageContentHolder {


    public TextView msgBodyText;
    public ImageView giftImg;
    public ImageView headerImg;
    public TextView nickText;

    public CustomMessageGiftHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_gift;
    }

    @Override
    public void initVariableViews() {
        msgBodyText = rootView.findViewById(R.id.msg_body_tv);
        giftImg = rootView.findViewById(R.id.gift_img);
        headerImg = rootView.findViewById(R.id.header_img);
        nickText = rootView.findViewById(R.id.nick_txt);
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {
        msgBodyText.setVisibility(View.VISIBLE);

        // Element 0 must be a custom element, or the cast throws. Its bytes are decoded with the
        // platform default charset.
        TIMCustomElem timCustomElem = (TIMCustomElem) msg.getTIMMessage().getElement(0);
        BaseChat baseChat = BaseChat.parseFromJson(new String(timCustomElem.getData()));
        // BaseChat carries no concrete content type, so the content is serialized again and parsed
        // as GiftMessage.
        final GiftMessage giftMessage = GiftMessage.parseFromJson(GsonUtil.toJson(baseChat.getContent()));
        // Example: gift Rose with count 2 reads Rosex2. Content and gift must be non-null here.
        msgBodyText.setText(giftMessage.getContent().getGift().getName() + "x"+giftMessage.getContent().getCount());
        // Shows the receiver's nick after 送给, and the receiver's face is loaded below. The to
        // field must be non-null.
        nickText.setText("送给"+giftMessage.getTo().getNick());
        // Zero means unset, so the size from the layout stays.
        if (properties.getChatContextFontSize() != 0) {
            msgBodyText.setTextSize(properties.getChatContextFontSize());
        }
        // Outgoing messages take the right-side color and incoming ones the left-side color, each
        // only when non-zero.
        if (msg.isSelf()) {
            if (properties.getRightChatContentFontColor() != 0) {
                msgBodyText.setTextColor(properties.getRightChatContentFontColor());
            }
        } else {
            if (properties.getLeftChatContentFontColor() != 0) {
                msgBodyText.setTextColor(properties.getLeftChatContentFontColor());
            }
        }
        // The application context binds these Glide loads to the application rather than to the
        // activity holding this view.
        Glide.with(rootView.getContext().getApplicationContext()).load(giftMessage.getContent().getGift().getImgUrl()).into(giftImg);
        Glide.with(rootView.getContext().getApplicationContext()).load(giftMessage.getTo().getFace()).into(headerImg);
    }
}
