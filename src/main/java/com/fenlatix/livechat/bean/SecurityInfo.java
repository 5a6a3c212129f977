/*
 * Keeps a phone string and a has-password flag, parsed from and serialized to JSON via JsonUtil.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

public class SecurityInfo {

    public String phone;
    /**
     * hasPwd defaults to false, so it reads false until parsed or set.
     */
    public boolean hasPwd;

    public static SecurityInfo parseFromJson(String jsonStr){
        return JsonUtil.fromJson(jsonStr,SecurityInfo.class);
    }

    public String getPhone() {
        return phone;
    }

    public boolean isHasPwd() {
        return hasPwd;
    }

    public void setHasPwd(boolean hasPwd) {
        this.hasPwd = hasPwd;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String toJsonString(){
        return JsonUtil.toJson(this);
    }

}
