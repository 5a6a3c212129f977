/*
 * Stateless type with only a no-argument constructor, so instances carry nothing but their type.
 */
package com.fenlatix.livechat.bean;

public class UserSigExpiredEvent {
    public UserSigExpiredEvent(){

    }
}
