/*
 * Wraps one GiftMessage given at construction. getGift and setGift read and replace it, and the
 * field is public as well.
 */
package app.model;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.GiftMessage;

public class GiftHolder {


    public GiftMessage giftMessage;

    public GiftHolder(GiftMessage giftMessage) {
        this.giftMessage = giftMessage;
    }



    public GiftMessage getGift() {
        return giftMessage;
    }

    public void setGift(GiftMessage giftMessage) {
        this.giftMessage = giftMessage;
    }
}
