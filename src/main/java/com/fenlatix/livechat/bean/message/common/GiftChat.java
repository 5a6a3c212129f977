package com.fenlatix.livechat.bean.message.common;

import com.fenlatix.livechat.bean.GiftDo;

public class GiftChat
{
    public long count;
    public GiftDo gift;
    public String text;

    public long getCount()
    {
        return count;
    }

    public GiftDo getGift()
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

    public void setGift(GiftDo gift)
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

    public GiftChat(GiftDo gift, long count,String text)
    {
        this.gift = gift;
        this.count = count;
        this.text = text;
    }
}
