/*
 * Describes a purchasable item: item id, a gold amount kept as a String, an extra gold amount as
 * an int, a float rmb price, tip, image, detail and activity texts with an activity image, plus
 * vipType, os and state codes. Every field is public with a matching getter and setter, and
 * parseFromJson and toJsonString convert through JsonUtil.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

public class Good {
    public int itemId;
    /**
     * gold is a String while extGold is an int, so summing them needs gold parsed first, and
     * Integer.parseInt throws NumberFormatException on a non-numeric string.
     */
    public String gold;
    /**
     * rmb is a float, so an amount such as 0.1 is held as the nearest binary value, not exactly.
     */
    public float rmb;
    public String tip;
    public String image;
    public String detail;
    public String activity;
    public String activityImg;
    public int vipType;
    public int os;
    public int state;
    public int extGold;
    public static Good parseFromJson(String json){
        return JsonUtil.fromJson(json,Good.class);
    }

    public String getActivity() {
        return activity;
    }

    public String getActivityImg() {
        return activityImg;
    }

    public String getDetail() {
        return detail;
    }

    public int getExtGold() {
        return extGold;
    }

    public String getGold() {
        return gold;
    }

    public String getImage() {
        return image;
    }

    public int getItemId() {
        return itemId;
    }

    public int getOs() {
        return os;
    }

    public float getRmb() {
        return rmb;
    }

    public int getState() {
        return state;
    }

    public String getTip() {
        return tip;
    }

    public int getVipType() {
        return vipType;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setActivityImg(String activityImg) {
        this.activityImg = activityImg;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setExtGold(int extGold) {
        this.extGold = extGold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setRmb(float rmb) {
        this.rmb = rmb;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }
    public String toJsonString(){
        return JsonUtil.toJson(this);
    }
}
