// Stand-in for the Tencent IM SDK 4.x com.tencent.imsdk.TIMElemType (kinds of message elements).
package com.tencent.imsdk;

public enum TIMElemType {
    Invalid,
    Sound,
    Custom
}
