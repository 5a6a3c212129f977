/*
 * Mutable profile holder with a user ID, nickname, face string, sex byte and birth long, each open
 * as a public field and through accessors. It has no JSON helpers, and CommonChat refers to the UI
 * kit's MessageUser class instead of this one.
 */
package com.fenlatix.livechat.bean.message;

public class MessageUser {
    public long userId;
    public String nick;
    public String face;
    public byte sex;
    public long birth;

    public long getBirth() {
        return birth;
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

    public void setBirth(long birth) {
        this.birth = birth;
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
}
