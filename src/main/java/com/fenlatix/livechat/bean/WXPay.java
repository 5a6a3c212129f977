/*
 * Gson-shaped holder for a WeChat prepay answer: the outer object only wraps the weprepay member,
 * and every prepay field, timeStamp included, stays a String.
 */
package com.fenlatix.livechat.bean;

/**
 * A WeChat pay order: the prepay fields that go into the SDK's PayReq.
 */
public class WXPay {
    public Weprepay weprepay;

    public Weprepay getWeprepay() {
        return weprepay;
    }

    /**
     * Static so that Gson can create it without an outer WXPay instance; getWeprepay returns null
     * when the answer lacks the member.
     */
    public static class Weprepay {
        public String appId;
        public String partnerId;
        public String prepayId;
        public String nonceStr;
        public String timeStamp;
        public String packageValue;
        public String sign;

        public String getAppId() {
            return appId;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getSign() {
            return sign;
        }
    }
}
