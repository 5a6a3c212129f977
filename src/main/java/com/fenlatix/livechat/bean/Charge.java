/*
 * One charge option: id, name, clv level, a float price, a float minute count, and a choices flag
 * read through isChoices. parseFromJson and toJsonString round-trip it through JsonUtil.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

public class Charge {
    public boolean choices;
    public int clv;
    public int id;
    /**
     * minute and price are floats, so fractional values survive parsing, unlike the int prices in
     * AnchorInfo.
     */
    public float minute;
    public String name;
    public float price;

    public static Charge parseFromJson(String json){
        return JsonUtil.fromJson(json,Charge.class);
    }
    public int getClv() {
        return clv;
    }

    public int getId() {
        return id;
    }

    public float getMinute() {
        return minute;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    public boolean isChoices() {
        return choices;
    }

    public void setChoices(boolean choices) {
        this.choices = choices;
    }

    public void setClv(int clv) {
        this.clv = clv;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMinute(float minute) {
        this.minute = minute;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(float price) {
        this.price = price;
    }
    public String toJsonString(){
        return JsonUtil.toJson(this);
    }
}
