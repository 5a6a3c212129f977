/*
 * Two boolean switches, openPay and pending, both false on a new object since the empty
 * constructor sets nothing; JSON conversion goes through JsonUtil.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

public class Config {
    public boolean openPay;
    public boolean pending;
    public static Config parseFromJson(String json){
        return JsonUtil.fromJson(json,Config.class);
    }
    public Config() {
    }

    public boolean isOpenPay() {
        return openPay;
    }

    public boolean isPending() {
        return pending;
    }

    public void setOpenPay(boolean openPay) {
        this.openPay = openPay;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }
    public String toJsonString(){
        return JsonUtil.toJson(this);
    }
}
