/*
 * Binds an image carried inside a custom message. The element's JSON gives an image URL, from
 * which a CustomTIMImage and a local cache path are built. A cached file is loaded straight into
 * the view with rounded corners. Otherwise a download starts, with downloadEles preventing
 * duplicate starts, and its callback loads the file only if the holder still shows the same path.
 * A click opens a full-screen viewer with the local path, and a long click is passed to the list's
 * item listener.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.custom;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.component.photoview.PhotoViewActivity;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.BaseChat;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.ImageMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageContentHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.GsonUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitConstants;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomerMessageImageHolder extends MessageContentHolder {

    /**
     * Length, in pixels, of the longer side of the image view after getImageParams scales it.
     */
    public static final int DEFAULT_MAX_SIZE = 360;
    public static final int DEFAULT_RADIUS = 5;
    /**
     * Ids of images whose download is in flight. It is an instance field, so it only prevents
     * duplicate downloads started by binds of this holder.
     */
    public final List<String> downloadEles = new ArrayList<>();
    public ImageView contentImage;
    public ImageView videoPlayBtn;
    public TextView videoDurationText;
    public boolean mClicking;
    /** The file of the picture this holder was last bound to. */
    public String shownPath;

    public CustomerMessageImageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_image;
    }

    @Override
    public void initVariableViews() {
        contentImage = rootView.findViewById(R.id.content_image_iv);
        videoPlayBtn = rootView.findViewById(R.id.video_play_btn);
        videoDurationText = rootView.findViewById(R.id.video_duration_tv);
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {
        msgContentFrame.setBackground(null);
        performImage(msg, position);
    }

    private void performImage(MessageInfo msg, int position) {
        // Clears the previous bitmap first, so a recycled view does not show the old picture while
        // the new one loads.
        contentImage.setImageBitmap(null);
        // The dimensions are fixed to portrait 1080x1920 whatever the real image is, so
        // getImageParams always gives the same box: height 360, and width 1080*360/1920 = 202
        // after integer division.
        msg.setImgWidth(1080);
        msg.setImgHeight(1920);
        contentImage.setLayoutParams(getImageParams(contentImage.getLayoutParams(), msg));
        resetParentLayout();
        videoPlayBtn.setVisibility(View.GONE);
        videoDurationText.setVisibility(View.GONE);
        TIMCustomElem e = (TIMCustomElem) msg.getTIMMessage().getElement(0);
        ImageMessage message = ImageMessage.parseFromJson(GsonUtil.toJson(BaseChat.parseFromJson(new String(e.getData())).getContent()));

        final CustomTIMImage img = new CustomTIMImage();
        img.setUrl(message.getContent().getImageUrl());
        // The uuid is the last path segment of the URL, so ".../x/abc.png" gives "abc.png". A URL
        // with no slash keeps the whole string, because lastIndexOf returns -1.
        img.setUuid(message.getContent().getImageUrl().substring(message.getContent().getImageUrl().lastIndexOf("/") + 1));
        img.setType(TIMImageType.Original);

        // The cache file name comes from getUuid(), so it carries the Original type prefix, and
        // the same URL always maps to the same file.
        String path = TUIKitConstants.IMAGE_DOWNLOAD_DIR + img.getUuid();
        // Recorded before any async work, so the download callback can tell whether the holder has
        // since been rebound.
        shownPath = path;

        if (fileIsExists(path)) {
            msg.setDataPath(path);
            GlideEngine.loadCornerImage(contentImage, path, null, DEFAULT_RADIUS);
        } else {
            // skip if this image is already being downloaded
            synchronized (downloadEles) {
                if (downloadEles.contains(img.getUuid())) {
                    return;
                }
                downloadEles.add(img.getUuid());
            }
            // Both callbacks remove the id, so a later bind can retry after either success or
            // failure.
            img.getImage(path, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    downloadEles.remove(img.getUuid());
                    TUIKitLog.e("MessageListAdapter img getImage", i + ":" + s);
                }

                @Override
                public void onSuccess() {
                    downloadEles.remove(img.getUuid());
                    msg.setDataPath(path);
                    // A holder rebound to another picture meanwhile keeps that one.
                    if (path.equals(shownPath)) {
                        GlideEngine.loadCornerImage(contentImage, msg.getDataPath(), null, DEFAULT_RADIUS);
                    }
                }
            });
        }
        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer reads the image object through this static field. The path extra is
                // whatever dataPath the message holds at click time, which is set once the file
                // exists locally.
                PhotoViewActivity.mCurrentOriginalImage = img;
                Intent intent = new Intent(TUIKit.getAppContext(), PhotoViewActivity.class);
                // NEW_TASK is required because the viewer is started from the application context,
                // not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("image_data", msg.getDataPath());
                intent.putExtra("self_message", msg.isSelf());
                TUIKit.getAppContext().startActivity(intent);
            }
        });

        contentImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onMessageLongClick(v, position, msg);
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
    }

    private void resetParentLayout() {
        // Expects the image view to sit two levels below a FrameLayout. The cast fails if the
        // layout nesting differs.
        FrameLayout parentLayout = (FrameLayout) contentImage.getParent().getParent();
        parentLayout.setPadding(17, 0, 13, 0);
    }

    private ViewGroup.LayoutParams getImageParams(ViewGroup.LayoutParams params, MessageInfo msg) {
        // If either side is zero, the params are returned unchanged, which also avoids dividing by
        // zero below.
        if (msg.getImgWidth() == 0 || msg.getImgHeight() == 0) {
            return params;
        }
        // The longer side becomes DEFAULT_MAX_SIZE and the other side keeps the aspect ratio. For
        // example, 1920x1080 gives a width of 360 and a height of 1080*360/1920 = 202.
        if (msg.getImgWidth() > msg.getImgHeight()) {
            params.width = DEFAULT_MAX_SIZE;
            params.height = msg.getImgHeight() * params.width / msg.getImgWidth();
        } else {
            params.height = DEFAULT_MAX_SIZE;
            params.width = msg.getImgWidth() * params.height / msg.getImgHeight();
        }
        return params;
    }

    public boolean fileIsExists(String strFile) {
        // Any exception raised while building or checking the File is treated the same as a
        // missing file.
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

}
