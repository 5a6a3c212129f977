/*
 * Carries a status code and message for a failed request; the empty constructor and setters let it
 * be built field by field, and the two-argument constructor builds it in one step.
 */
package com.fenlatix.livechat.bean.common;

/**
 * A failed request: the server's status (or a local code such as -9999) and its message.
 */
public class Error {
    public int code;
    public String message;

    public Error() {
    }

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
