/*
 * Three on/off settings carried to and from JSON through JsonUtil; booleans default to false, so a
 * freshly built Option has all three off until set or parsed.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

public class Option {

    public boolean callPush;
    public boolean msgPush;
    public boolean threshold;

    /**
     * Parses by passing the string and Option.class to JsonUtil.fromJson.
     */
    public static Option parseFromJson(String jsonStr){
        return JsonUtil.fromJson(jsonStr,Option.class);
    }

    public boolean isCallPush() {
        return callPush;
    }

    public boolean isMsgPush() {
        return msgPush;
    }

    public boolean isThreshold() {
        return threshold;
    }

    public void setCallPush(boolean callPush) {
        this.callPush = callPush;
    }

    public void setMsgPush(boolean msgPush) {
        this.msgPush = msgPush;
    }

    public void setThreshold(boolean threshold) {
        this.threshold = threshold;
    }

    public String toJsonString(){
        return JsonUtil.toJson(this);
    }
}
