/*
 * Holds one chat participant's profile fields: user id, nick, face, birth, sex, and the clv and
 * wlv values, each with a plain getter and setter. The gift holder reads the receiving user's nick
 * and face.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean;

public class MessageUser {

    public long birth;
    public int clv;
    /**
     * Passed to Glide by the gift holder, which loads it into its header image view.
     */
    public String face;
    /**
     * The gift holder shows it after the prefix 送给.
     */
    public String nick;
    public byte sex;
    public long userId;
    public int wlv;

    public long getBirth() {
        return birth;
    }

    public int getClv() {
        return clv;
    }

    public String getFace() {
        return face;
    }

    public String getNick() {
        return nick;
    }

    public byte getSex() {
        return sex;
    }

    public long getUserId() {
        return userId;
    }

    public int getWlv() {
        return wlv;
    }

    public void setBirth(long birth) {
        this.birth = birth;
    }

    public void setClv(int clv) {
        this.clv = clv;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setSex(byte sex) {
        this.sex = sex;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setWlv(int wlv) {
        this.wlv = wlv;
    }
}
