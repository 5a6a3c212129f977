// Stand-in for the Tencent IM SDK 4.x com.tencent.imsdk.TIMImageType (image sizes and their codes).
package com.tencent.imsdk;

public enum TIMImageType {
    Original(0),
    Thumb(1),
    Large(2);

    private final int value;

    TIMImageType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
