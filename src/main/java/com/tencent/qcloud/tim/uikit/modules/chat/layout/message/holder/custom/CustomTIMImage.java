/*
 * A TIMImage subclass that keeps its metadata in plain public fields, so an image can be described
 * from a URL alone and then downloaded. Getters and setters read and write those fields directly.
 * getUuid prefixes the stored id with the numeric type value, and that combined string is what
 * callers receive. Both getImage overloads end in Msg.downloadToFile with the stored url.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.custom;

import android.support.annotation.NonNull;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.conversation.Msg;
import com.tencent.imsdk.conversation.ProgressInfo;
import com.tencent.imsdk.log.QLog;

public class CustomTIMImage extends TIMImage {

    public static final String TAG = "imsdk." + TIMImage.class.getSimpleName();


    public String uuid;
    public TIMImageType type;
    public String url;
    public long size;
    public long width;
    public long height;

    @Override
    public long getHeight() {
        return height;
    }

    /**
     * 将图片下载到指定路径
     *
     * @param dirPath 图片保存路径
     * @param cb 下载结果的回调
     *
     */
    @Override
    public void getImage(@NonNull final String dirPath, @NonNull TIMCallBack cb) {
        // Does nothing when no callback is given. Otherwise it delegates to the three-argument
        // overload with no progress listener.
        if (cb == null) {
            return;
        }
        getImage(dirPath, null, cb);
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public TIMImageType getType() {
        return type;
    }

    @Override
    public int getTypeValue() {
        // Requires a type to be set first: the type field stays null until one of the setType
        // overloads runs.
        return type.value();
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getUuid() {

        // The returned id is not the raw uuid field. For a uuid of "a.jpg", it is the type's
        // value, then an underscore, then "a.jpg". The same precondition on type applies.
        return type.value() + "_" + uuid;

    }

    @Override
    public long getWidth() {
        return width;
    }

    @Override
    public void setHeight(long height) {
        this.height = height;
    }

    @Override
    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public void setType(TIMImageType type) {
        this.type = type;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void setWidth(long width) {
        this.width = width;
    }


    /**
     * 将图片下载到指定路径
     *
     * @param dirPath  图片保存路径
     * @param progress 获取下载进度
     * @param cb       下载结果的回调
     *
     */
    @Override
    public void getImage(@NonNull String dirPath, TIMValueCallBack<ProgressInfo> progress, @NonNull TIMCallBack cb) {
        if (cb == null) {
            return;
        }
        QLog.d(
                TAG,"getImage from url: " + url);

        // Progress and completion are reported only through the callbacks passed in; the download
        // reads from the current url field.
        Msg.downloadToFile(4,
                url, dirPath,
                progress, cb);
    }

    @Override
    public void setType(int type) {
        // Maps the int to the enum constant whose value() matches. An unmatched value falls back
        // to Original rather than keeping the old type.
        for (TIMImageType t : TIMImageType.values()) {
            if(type == t.value()) {
                this.type = t;
                return;
            }
        }
        this.type = TIMImageType.Original;
    }
}
