// Stand-in for the Tencent IM SDK 4.x com.tencent.imsdk.TIMElem (one element of a message).
package com.tencent.imsdk;

public class TIMElem {
    protected TIMElemType type = TIMElemType.Invalid;

    public TIMElemType getType() {
        return type;
    }
}
