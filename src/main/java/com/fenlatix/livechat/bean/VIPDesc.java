/*
 * VIP level record filled from JSON by parseFromJson, with getters for every field and no setters.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

/**
 * A VIP level as listed in assets json/vip.json; img is a mipmap name.
 */
public class VIPDesc {
    public int id;
    /**
     * Holds a resource name as text, not an id; turning it into a drawable is up to the caller.
     */
    public String img;
    public String name;
    public String gift;
    public int price;
    public String desc1;
    public String desc2;
    public String desc3;

    public static VIPDesc parseFromJson(String json) {
        return JsonUtil.fromJson(json, VIPDesc.class);
    }

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getGift() {
        return gift;
    }

    public int getPrice() {
        return price;
    }

    public String getDesc1() {
        return desc1;
    }

    public String getDesc2() {
        return desc2;
    }

    public String getDesc3() {
        return desc3;
    }
}
