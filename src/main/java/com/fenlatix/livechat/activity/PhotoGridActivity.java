/*
 * Shows the current user's photos in a three-column grid loaded from the server, and adds new ones
 * picked from the gallery or camera. Each picked file goes through a chain: it is compressed on
 * its own thread, handed to the main-thread handler with its pixel size, uploaded by
 * UploadFileRequest, and then registered by AddPhotoRequest with the URL returned, after which the
 * grid reloads. A deletion reported by the photo viewer also triggers a reload. Both paths share
 * the changed flag so that result 2002 with "add" true is set only once.
 */
package com.fenlatix.livechat.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.Page;
import com.fenlatix.livechat.bean.Photo;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import app.adapter.PhotoAdapter;
import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.image.BitmapUtils;
import app.image.GlideImageLoader;
import app.image.ToastUtils;
import app.util.JsonUtil;
import app.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoGridActivity extends BaseActivity implements TopBar.TopBarListener {
    public TopBar topBar;
    public TextView titleText;
    public LinearLayout container;
    public PhotoAdapter photoAdapter;
    public RecyclerView photoList;
    /**
     * Turns true on the first add or reported delete; it guards against setting the result again.
     */
    public boolean changed = false;
    /**
     * Replaced by a new list on every load, so a reload never appends duplicates.
     */
    public List<Photo> photos;
    public final String tag = "PhotoGridActivity";

    @Override
    public void initData() {
        this.topBar.setTopbarButtonOnClickListener(this);
        this.photoAdapter = new PhotoAdapter(this);
        // Three columns per row.
        this.photoList.setLayoutManager(new GridLayoutManager(this, 3));
        this.photoList.setAdapter(this.photoAdapter);
        // The grid starts empty until this first load returns.
        this.doWork(new LoadPhotosRequest());
    }

    @Override
    public void initWeight() {
        this.topBar = this.getView(R.id.topbar);
        this.photoList = this.getView(R.id.photo_grid);

    }

    @Override
    public void initWeightClick(View v) {
    }

    @Override
    public void setRootView() {
        this.setContentView(R.layout.activity_photo_gird);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the 2001 result and "del" extra that PhotoActivity sets after a successful
        // delete; any other result is ignored.
        if (requestCode== 1001 && resultCode == 2001) {
            if (data != null) {
                if (data.getBooleanExtra("del", false)) {
                    if (!changed) {
                        changed = true;
                        Intent intent = new Intent();
                        intent.putExtra("add", changed);
                        setResult(2002, intent);
                    }
                    // Reloads the whole grid so the deleted photo disappears.
                    doWork(new PhotoGridActivity.LoadPhotosRequest());
                }
            }
        }
    }

    @Override
    public void onRightClick() {
        // Opening the picker needs both storage and camera access.
        com.hjq.permissions.XXPermissions.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).request(new com.hjq.permissions.OnPermission() {
            @Override
            public void hasPermission(List<String> permissions, boolean all) {
                LogUtil.onPermissionsResult(PhotoGridActivity.this.getApplicationContext(), permissions);
                // A partial grant does nothing; the picker opens only when every requested
                // permission is granted.
                if(!all) {

                } else {
                    // Allows multi-select of up to 9 images with a camera entry. It uses the app's
                    // "<package>.fileprovider" authority and AppConfig.picturesDir as the file
                    // path, and reports picks to imageCallback.
                    com.yancy.gallerypick.config.GalleryConfig imagePicker = (new com.yancy.gallerypick.config.GalleryConfig.Builder()).imageLoader(new GlideImageLoader()).iHandlerCallBack(PhotoGridActivity.this.imageCallback).provider(PhotoGridActivity.this.getPackageName() + ".fileprovider").isShowCamera(true).multiSelect(true, 9).filePath(AppConfig.picturesDir).build();
                    com.yancy.gallerypick.config.GalleryPick.getInstance().setGalleryConfig(imagePicker).open(PhotoGridActivity.this);
                }
            }

            @Override
            public void noPermission(List<String> permissions, boolean never) {
                // Reached when permission is refused; only a prompt is shown.
                ToastUtils.showToastRes(PhotoGridActivity.this, R.string.prompt_reject_permission);
            }
        });

    }

    @Override
    public void onLeftClick() {
        this.finish();
    }

    /**
     * Created on the main thread, so uploads are started there. The message carries the compressed
     * File in obj, its width in arg1 and its height in arg2.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            File file = (File)msg.obj;
            PhotoGridActivity.this.doWork(new PhotoGridActivity.UploadFileRequest(file, msg.arg1, msg.arg2));
        }
    };

    public com.yancy.gallerypick.inter.IHandlerCallBack imageCallback = new com.yancy.gallerypick.inter.IHandlerCallBack() {
        @Override
        public void onStart() {
            LogUtil.logWithTag("PhotoGridActivity", "onStart: iHandlerCallBack");
        }

        @Override
        public void onSuccess(List<String> result) {
            LogUtil.logWithTag("PhotoGridActivity", "onSuccess: iHandlerCallBack:" + result.size());
            // Each selected path gets its own thread and its own upload chain, so several picks
            // upload independently and their order isn't fixed.
            for(int i = 0; i < result.size(); ++i) {
                final String path = result.get(i);
                // Compress off the main thread, then pass the file and its size to the handler
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File file;
                        try { file = new id.zelory.compressor.Compressor(PhotoGridActivity.this).compressToFile(new File(path)); } catch (java.io.IOException e) { throw new RuntimeException(e); }
                        // The width and height read from these options travel with the file to
                        // AddPhotoRequest.
                        BitmapFactory.Options options = BitmapUtils.getInstance().getBitmapOptions(file.getAbsolutePath());
                        PhotoGridActivity.this.handler.sendMessage(PhotoGridActivity.this.handler.obtainMessage(0, options.outWidth, options.outHeight, file));
                    }
                })).start();
            }

        }
        @Override
        public void onCancel() {
            LogUtil.logWithTag("PhotoGridActivity", "onCancel: iHandlerCallBack");
        }

        @Override
        public void onFinish() {
            LogUtil.logWithTag("PhotoGridActivity", "onFinish: iHandlerCallBack");
        }

        @Override
        public void onError() {
            LogUtil.logWithTag("PhotoGridActivity", "onError: iHandlerCallBack");
        }
    };

    /**
     * Fetches the user's photos and replaces the grid contents.
     */
    public class LoadPhotosRequest extends BaseHttpWork {
        public LoadPhotosRequest() {
        }

        @Override
        public void onResponse(ApiResponse data) throws Exception {
            // Unwraps the response into a Page, re-serialises its data as a JSON array, and parses
            // each element into a Photo.
            JsonArray photoArray = JsonUtil.parseArray(JsonUtil.toJson(Page.parseFromJson(data.getData()).getData()));
            // An empty array leaves an empty list, which clears the grid.
            PhotoGridActivity.this.photos = new ArrayList();
            if(photoArray.size() > 0) {
                for(int i = 0; i < photoArray.size(); ++i) {
                    PhotoGridActivity.this.photos.add(Photo.parseFromJson(photoArray.get(i).getAsJsonObject().toString()));
                }
            }

            PhotoGridActivity.this.photoAdapter.setPhotos(PhotoGridActivity.this.photos);
            PhotoGridActivity.this.photoAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError2(Error error) throws Exception {
            super.onError2(error);
        }

        @Override
        public Request createRequest() throws Exception {
            GetRequest request = OkGo.get(ApiUrls.loadPhotosUrl);
            request.params("token", AppPrefs.getInstance().getToken());
            request.params("userId", AppPrefs.getInstance().getUser().getUserId());
            // toUserId is the same as userId, so the user's own photos are requested.
            request.params("toUserId", AppPrefs.getInstance().getUser().getUserId());
            // Only page 1 with a size of 100 is requested, so at most 100 photos are shown.
            request.params("pageIndex", 1);
            request.params("pageSize", 100);
            return request;
        }
    }

    /**
     * Registers an uploaded image URL with its size as a new photo, then reloads the grid.
     */
    public class AddPhotoRequest extends BaseHttpWork {
        public String imageUrl;
        public int width;
        public int height;

        public AddPhotoRequest(String imageUrl, int width, int height) {
            this.imageUrl = imageUrl;
            this.width = width;
            this.height = height;
        }

        @Override
        public void onResponse(ApiResponse data) throws Exception {
            if (!PhotoGridActivity.this.changed) {
                PhotoGridActivity.this.changed = true;
                Intent intent = new Intent();
                intent.putExtra("add", PhotoGridActivity.this.changed);
                // Result 2002 with "add" true, set only on the first change.
                PhotoGridActivity.this.setResult(2002, intent);
            }

            PhotoGridActivity.this.doWork(new PhotoGridActivity.LoadPhotosRequest());
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }

        @Override
        public Request createRequest() throws Exception {
            GetRequest request = OkGo.get(ApiUrls.addPhotoUrl);
            request.params("token", AppPrefs.getInstance().getToken());
            request.params("userId", AppPrefs.getInstance().getUser().getUserId());
            request.params("imgUrl", this.imageUrl);
            request.params("width", this.width);
            // The height is sent under the parameter name "length".
            request.params("length", this.height);
            return request;
        }
    }

    /**
     * Uploads one compressed file; on success it passes the returned data, used as the image URL,
     * on to AddPhotoRequest.
     */
    public class UploadFileRequest extends BaseHttpWork {
        public File file;
        public int width;
        public int height;

        public UploadFileRequest(File file, int width, int height) {
            this.file = file;
            this.width = width;
            this.height = height;
        }

        @Override
        public void onResponse(ApiResponse data) throws Exception {
            PhotoGridActivity.this.doWork(new PhotoGridActivity.AddPhotoRequest(data.getData(), this.width, this.height));
        }

        @Override
        public Request createRequest() throws Exception {
            ArrayList files = new ArrayList();
            files.add(this.file);
            // A multipart POST with the file under the field name "file".
            PostRequest request = OkGo.post(ApiUrls.uploadFileUrl);
            request.addFileParams("file", files);
            return request;

        }

        /**
         * An upload failure ends the chain without adding the photo; its message is shown.
         */
        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }
    }
}
