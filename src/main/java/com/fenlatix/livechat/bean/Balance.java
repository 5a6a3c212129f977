/*
 * Account balance with integer gold and point counts, parsed from and serialised to JSON through
 * JsonUtil.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

public class Balance {
    public int gold;
    public int point;

    public static Balance parseFromJson(String json){
        return JsonUtil.fromJson(json, Balance.class);
    }

    public int getGold() {
        return gold;
    }

    public int getPoint() {
        return point;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public void setPoint(int point) {
        this.point = point;
    }
    public String toJsonString(){
        return JsonUtil.toJson(this);
    }
}
