// Stand-in for the Tencent IM SDK 4.x com.tencent.imsdk.TIMSoundElem (voice element: file path and seconds).
package com.tencent.imsdk;

public class TIMSoundElem extends TIMElem {
    public String path;
    public long duration;

    public TIMSoundElem() {
        type = TIMElemType.Sound;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
