// Stand-in for TUIKit fork's com.tencent.qcloud.tim.uikit.event.GetUserInfoEvent (a user id whose profile to open).
package com.tencent.qcloud.tim.uikit.event;

public class GetUserInfoEvent {
    public long id;

    public GetUserInfoEvent(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
