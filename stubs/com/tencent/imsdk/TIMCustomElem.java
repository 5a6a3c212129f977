// Stand-in for the Tencent IM SDK 4.x com.tencent.imsdk.TIMCustomElem (app-defined data element).
package com.tencent.imsdk;

public class TIMCustomElem extends TIMElem {
    public byte[] data;
    public String desc;
    public byte[] ext;

    public TIMCustomElem() {
        type = TIMElemType.Custom;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public byte[] getExt() {
        return ext;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }
}
