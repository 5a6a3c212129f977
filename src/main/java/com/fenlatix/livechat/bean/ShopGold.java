/*
 * Describes one shop entry, with ids, amounts, price, image, name and remark, and moves it to and
 * from JSON through JsonUtil.fromJson and JsonUtil.toJson. Fields are public and setters assign
 * without range or null checks.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

public class ShopGold {

    public String appleId;
    public int bonus;
    /**
     * gold and id are long while bonus and hot are int, so only the first two take values beyond
     * the int range.
     */
    public long gold;
    public int hot;
    public long id;
    public String imgUrl;
    public String name;
    /**
     * price is a double, so a decimal price may be held inexactly in binary floating point.
     */
    public double price;
    public String remark;

    public static ShopGold parseFromJson(String jsonStr){
        return JsonUtil.fromJson(jsonStr,ShopGold.class);
    }

    public String getAppleId() {
        return appleId;
    }

    public int getBonus() {
        return bonus;
    }

    public long getGold() {
        return gold;
    }

    public int getHot() {
        return hot;
    }

    public long getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public String getRemark() {
        return remark;
    }

    public void setAppleId(String appleId) {
        this.appleId = appleId;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public void setGold(long gold) {
        this.gold = gold;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String toJsonString(){
        return JsonUtil.toJson(this);
    }
}
