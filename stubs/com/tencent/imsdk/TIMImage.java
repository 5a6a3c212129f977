// Stand-in for the Tencent IM SDK 4.x com.tencent.imsdk.TIMImage (an image of an image element, downloadable by URL).
package com.tencent.imsdk;

import com.tencent.imsdk.conversation.Msg;
import com.tencent.imsdk.conversation.ProgressInfo;

public class TIMImage {
    private String uuid;
    private String url;
    private TIMImageType type = TIMImageType.Original;
    private long size;
    private long width;
    private long height;

    public long getHeight() {
        return height;
    }

    public void getImage(String path, TIMCallBack cb) {
        getImage(path, null, cb);
    }

    public void getImage(String path, TIMValueCallBack<ProgressInfo> progress, TIMCallBack cb) {
        Msg.downloadToFile(type.value(), url, path, progress, cb);
    }

    public long getSize() {
        return size;
    }

    public TIMImageType getType() {
        return type;
    }

    public int getTypeValue() {
        return type.value();
    }

    public String getUrl() {
        return url;
    }

    public String getUuid() {
        return uuid;
    }

    public long getWidth() {
        return width;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(TIMImageType type) {
        this.type = type;
    }

    public void setType(int type) {
        for (TIMImageType t : TIMImageType.values()) {
            if (t.value() == type) this.type = t;
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWidth(long width) {
        this.width = width;
    }
}
