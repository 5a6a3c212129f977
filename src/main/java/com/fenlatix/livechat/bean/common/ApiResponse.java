/*
 * Envelope for server replies read from JSON through JsonUtil: a status byte, tips and error text,
 * and an untyped data payload. getData turns that payload into a string that callers can parse
 * again into a concrete bean.
 */
package com.fenlatix.livechat.bean.common;

import app.util.JsonUtil;

/**
 * 与服务器交互时，使用Json格式传递数据，响应信息结构体：
 * {
 * "status":1,
 * "errMsg":"",
 * "data":{}, // 包含业务数据
 * }
 */
public class ApiResponse {
    public byte status = 1;

    public String tips;

    public String errMsg;

    // 具体数据部分
    public Object data;

    public static ApiResponse parseFromJson(String json) {
        return JsonUtil.fromJson(json, ApiResponse.class);
    }

    /**
     * Numbers and Strings go through toString, so 5 gives "5" and abc gives "abc" without quotes.
     * Any other non-null payload is written back to JSON text, and a null payload gives the empty
     * string rather than null.
     */
    public String getData() {
        if (data instanceof Number) {
            return data.toString();
        }
        if (data instanceof String) {
            return data.toString();
        }
        if (data != null) {
            return JsonUtil.toJson(data);
        }
        return "";
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * Hands back the raw payload without the string conversion that getData does.
     */
    public Object getObject() {
        return data;
    }

    public byte getStatus() {
        return status;
    }

    public String getTips() {
        return tips;
    }

    public void setData(Object obj) {
        this.data = obj;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String toJsonString() {
        return JsonUtil.toJson(this);
    }


}
