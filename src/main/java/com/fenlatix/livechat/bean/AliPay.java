/*
 * Holds an order number and a request URL for an Alipay payment, read from JSON by parseFromJson
 * and written back by toJsonString through JsonUtil.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

public class AliPay {
    public long orderNum;
    public String requestUrl;
    public static AliPay parseFromJson(String json){
        return JsonUtil.fromJson(json,AliPay.class);
    }
    public long getOrderNum() {
        return orderNum;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }
    public String toJsonString(){
        return JsonUtil.toJson(this);
    }
}
