/*
 * Record of a gift received and its count, filled from JSON by parseFromJson; a missing count
 * reads 0 and missing strings read null.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

/**
 * A gift a user has received, with how many: {"name":"Rose","imgUrl":"...","count":3}.
 */
public class ReceiveGift {
    public String name;
    public String imgUrl;
    public int count;

    public static ReceiveGift parseFromJson(String json) {
        return JsonUtil.fromJson(json, ReceiveGift.class);
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getCount() {
        return count;
    }
}
