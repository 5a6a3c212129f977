// Stand-in for GalleryPick com.yancy.gallerypick.config.GalleryPick: instead of a gallery screen it hands back the files
// named in the system property livechat.pick (comma separated); without it the pick is cancelled.
package com.yancy.gallerypick.config;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryPick {
    private static final GalleryPick instance = new GalleryPick();
    private GalleryConfig galleryConfig;

    public static GalleryPick getInstance() {
        return instance;
    }

    public GalleryPick setGalleryConfig(GalleryConfig config) {
        galleryConfig = config;
        return this;
    }

    public void open(Activity activity) {
        final GalleryConfig config = galleryConfig;
        if (config == null || config.getIHandlerCallBack() == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            IHandlerCallBack callBack = config.getIHandlerCallBack();
            callBack.onStart();
            // Only multiSelect and maxSize shape the pick here; the crop, camera, provider and
            // file path settings go unused, whereas GalleryPick's own screen applies them.
            int max = config.multiSelect ? config.maxSize : 1;
            List<String> photos = new ArrayList<>();
            for (String path : System.getProperty("livechat.pick", "").split(",")) {
                if (photos.size() < max && !path.trim().isEmpty() && new File(path.trim()).isFile()) photos.add(path.trim());
            }
            if (photos.isEmpty()) callBack.onCancel();
            else callBack.onSuccess(photos);
            callBack.onFinish();
        });
    }
}
