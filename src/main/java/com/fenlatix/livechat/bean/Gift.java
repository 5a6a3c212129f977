/*
 * Gift record filled from JSON through JsonUtil; parseFromJson returns null for null or empty
 * input and throws on malformed text.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

/**
 * A gift that can be sent: {"id":1,"name":"Rose","imgUrl":"...","gold":10}.
 */
public class Gift {
    public int id;
    public String name;
    public String imgUrl;
    public int gold;

    public static Gift parseFromJson(String json) {
        return JsonUtil.fromJson(json, Gift.class);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getGold() {
        return gold;
    }
}
