/*
 * Holds the gift part of a chat message: which Gift, how many and the text that goes with it. It
 * is a plain mutable bean with public fields and accessors, so JSON mapping can fill it. Count and
 * text are not checked.
 */
package com.fenlatix.livechat.bean.message.common;

import com.fenlatix.livechat.bean.Gift;

public class GiftChat
{
    public long count;
    public Gift gift;
    public String text;

    public long getCount()
    {
        return count;
    }

    public Gift getGift()
    {
        return gift;
    }

    public String getText()
    {
        return text;
    }

    public void setCount(long count)
    {
        this.count = count;
    }

    public void setGift(Gift gift)
    {
        this.gift = gift;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public GiftChat()
    {
    }

    public GiftChat(Gift gift, long count,String text)
    {
        this.gift = gift;
        this.count = count;
        this.text = text;
    }
}
