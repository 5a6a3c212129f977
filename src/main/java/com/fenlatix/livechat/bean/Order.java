/*
 * Record of one order, with its times, numbers, payment way, price, type, buyer id, remark and a
 * payment URL, moved to and from JSON through JsonUtil. parseFromJson hands the string and this
 * class to JsonUtil.fromJson; toJsonString passes the instance to JsonUtil.toJson. Setters assign
 * without checks.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

public class Order {

    public long createTime;
    public int itemId;
    /**
     * orderNum is long, so order numbers beyond the int range fit here.
     */
    public long orderNum;
    public int payWay;
    /**
     * price is a double, so amounts such as 0.1 are held in binary floating point and may not be
     * exact; compare with care and round before summing many.
     */
    public double price;
    public String remark;
    public int type;
    public long userId;
    public String wepayUrl;

    public static Order parseFromJson(String jsonStr){
        return JsonUtil.fromJson(jsonStr,Order.class);
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getItemId() {
        return itemId;
    }

    public long getOrderNum() {
        return orderNum;
    }

    public int getPayWay() {
        return payWay;
    }

    public double getPrice() {
        return price;
    }

    public String getRemark() {
        return remark;
    }

    public int getType() {
        return type;
    }

    public long getUserId() {
        return userId;
    }

    public String getWepayUrl() {
        return wepayUrl;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setWepayUrl(String wepayUrl) {
        this.wepayUrl = wepayUrl;
    }

    public String toJsonString(){
        return JsonUtil.toJson(this);
    }
}
