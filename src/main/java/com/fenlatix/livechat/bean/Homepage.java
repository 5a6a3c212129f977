/*
 * Profile page payload: anchor data, a user profile, fan and follow counts, and a follow state.
 * The two nested types split the roles: AnchorModel carries image, price, sex and user id, while
 * UserModel carries profile fields such as nick, face, sign, charm, wealth, vip and auth.
 * parseFromJson and toJsonString convert the whole tree through JsonUtil.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

public class Homepage {
    public AnchorModel anchor;
    /**
     * fans and follows exist both here and inside UserModel; they are separate fields, and nothing
     * here keeps them in step.
     */
    public int fans,follows;
    public int followState;

    public static Homepage parseFromJson(String json){
        return JsonUtil.fromJson(json,Homepage.class);
    }

    public AnchorModel getAnchor() {
        return anchor;
    }

    public int getFans() {
        return fans;
    }

    public int getFollowState() {
        return followState;
    }

    public int getFollows() {
        return follows;
    }

    public UserModel getUser() {
        return user;
    }

    public void setAnchor(AnchorModel anchor) {
        this.anchor = anchor;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public void setFollowState(int followState) {
        this.followState = followState;
    }

    public void setFollows(int follows) {
        this.follows = follows;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public UserModel user;

    public String toJsonString(){
        return JsonUtil.toJson(this);
    }
    /**
     * Non-static inner class: each AnchorModel holds a reference to an enclosing Homepage, so code
     * outside must create one as homepage.new AnchorModel(), while UserModel, being static, needs
     * no outer instance.
     */
    public   class AnchorModel{
        public String imgUrl;
        /**
         * price is a long here but an int in UserModel.
         */
        public long price;
        public byte sex;
        public long userId;

        public String getImgUrl() {
            return imgUrl;
        }

        public long getPrice() {
            return price;
        }

        public byte getSex() {
            return sex;
        }

        public long getUserId() {
            return userId;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setPrice(long price) {
            this.price = price;
        }

        public void setSex(byte sex) {
            this.sex = sex;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }
    }
    public static class UserModel{
        public byte auth;
        /**
         * fans, follows, price and followState have no getters or setters and are read as public
         * fields; every other field of UserModel has both.
         */
        public int fans,follows;
        public long birth;
        public long charm;
        public String face;
        public String nick;
        public byte sex;
        public String sign;
        public long userId;
        public long wealth;
        public long vip;
        public int price;
        public int followState;

        public byte getAuth() {
            return auth;
        }

        public long getBirth() {
            return birth;
        }

        public long getCharm() {
            return charm;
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

        public String getSign() {
            return sign;
        }

        public long getUserId() {
            return userId;
        }

        public long getVip() {
            return vip;
        }

        public long getWealth() {
            return wealth;
        }

        public void setAuth(byte auth) {
            this.auth = auth;
        }

        public void setBirth(long birth) {
            this.birth = birth;
        }

        public void setCharm(long charm) {
            this.charm = charm;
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

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public void setVip(long vip) {
            this.vip = vip;
        }

        public void setWealth(long wealth) {
            this.wealth = wealth;
        }
    }
}
