/*
 * Collects what an anchor certification needs and submits it: a square cover image, a recorded
 * video with the code that comes with it, and, if the user wants, a copied customer-service
 * account. Picking an image uploads it right away and stores the returned URL in imgUrl. Recording
 * or replaying a video returns a local path through onActivityResult. Submitting first uploads
 * that local video unless videoPath already equals the stored remote videoUrl, then posts
 * videoUrl, imgUrl and code in one request. When an earlier certification is passed in as the
 * "anchor" extra, its image, video URL and code fill the fields, so it can be submitted again
 * without re-recording. Leaving with an unsent new video asks for confirmation first.
 */
package com.fenlatix.livechat.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.AnchorState;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.TopBar;
import com.fenlatix.livechat.views.TranslateButton;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;

import app.base.AppManager;
import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.EnumTypes;
import app.dialog.DialogUtils;
import app.image.AvatarLoader;
import app.image.DensityUtil;
import app.image.GlideImageLoader;
import app.image.ToastUtils;
import app.util.LogUtil;
import app.util.StringUtils;
import app.util.TimeFormatUtil;

import com.hjq.permissions.XXPermissions;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The top-bar right button submits; the left button leaves, with the same unsent-video prompt as
 * the back key.
 */
public class CertificationActivity extends BaseActivity implements TopBar.TopBarListener {
    /**
     * Tag for the image-picker callback logs.
     */
    public String logTag = "CertificationActivity";
    public TopBar topBar;
    public ImageView headerImg, coverImg;
    public TranslateButton cameraBtn, recordBtn, playBtn, copyBtn;
    public TextView wechatAccountTxt;
    public com.yancy.gallerypick.config.GalleryConfig imagePicker;
    /**
     * The URL of the uploaded video. Submit skips the upload only when videoPath is this URL (an
     * anchor's stored video); any other videoPath is uploaded first. Only a play-screen result
     * with no video sets it to "".
     */
    public String imgUrl = "", videoUrl = "unkonw", videoPath = "", coverPath = "", code = "";
    /**
     * True only while a video recorded or replayed in this session is on screen; onLeftClick and
     * onBackPressed check it to decide whether to ask before leaving.
     */
    public boolean hasVideo = false;
    /**
     * Rounded-corner transform (10dp radius, no margin) shared by the stored header image and each
     * newly uploaded cover.
     */
    public RoundedCornersTransformation roundTransform;
    /**
     * Earlier certification from the "anchor" extra; null when the extra is absent.
     */
    public AnchorState anchorState;

    @Override
    public void onRightClick() {
        submitCertification();
    }

    @Override
    public void onLeftClick() {
        if (hasVideo) {
            showExitDialog();
        } else {
            finish();
        }

    }

    private void showExitDialog() {
        // The "submit and return" button only starts the submit; the screen closes only if the
        // submit succeeds. The other button leaves without sending anything.
        DialogUtils.showConfirmDialog(this, "提示",
                "认证视频尚未提交，是否提交并并返回？", "提交并返回",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitCertification();
                    }
                }, null, "返回不提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, null, false);
    }

    private void submitCertification() {
        // Submitting requires a stored session key; without one, the user is told the phone number
        // is not linked and nothing is sent.
        if (StringUtils.isEmpty(AppPrefs.getInstance().getSessionKey())) {
            ToastUtils.showToast(this, R.string.you_have_not_linked_your_mobile_number);
            return;
        }
        if (StringUtils.isEmpty(videoPath)) {
            ToastUtils.showToast(this, R.string.you_have_not_recorded_a_certified_video_yet);
            return;
        }
        // A videoPath equal to videoUrl means a stored remote video, so it is submitted as is. Any
        // other path is a local file that has to be uploaded first, and UploadVideoCallback then
        // chains the submit.
        if (videoPath.equals(videoUrl)) {
            doWork(new UploadCertificationCallback());
        } else {
            doWork(new UploadVideoCallback(videoPath));
        }
    }

    @Override
    public void initData() {

        // Uses topBar, which initWeight binds, so initWeight must run before this.
        topBar.setTopbarButtonOnClickListener(this);

        // The picker crops each image to a 1:1 square at 200x200 and offers the camera. Files go
        // through the app's "<package>.fileprovider" authority into AppConfig.picturesDir, and
        // results reach pickerCallback.
        imagePicker = new com.yancy.gallerypick.config.GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(pickerCallback)
                .provider(getPackageName() + ".fileprovider")
                .crop(true, 1.0F, 1.0F, 200, 200)
                .isShowCamera(true)
                .filePath(AppConfig.picturesDir)
                .build();
    }

    @Override
    public void initWeight() {

        // The anchor extra is parsed before the views are bound, so the prefill block below can
        // use it.
        if (getIntent().hasExtra("anchor")) {
            anchorState = AnchorState.parseFromJson(getIntent().getStringExtra("anchor"));
        }

        topBar = getView(R.id.topbar);
        headerImg = getView(R.id.header_img);
        coverImg = getView(R.id.cover_img);
        cameraBtn = getView(R.id.camera_btn, true);

        recordBtn = getView(R.id.record_btn, true);

        playBtn = getView(R.id.play_btn, true);
        copyBtn = getView(R.id.copy_btn, true);

        wechatAccountTxt = getView(R.id.wechat_account_txt);
        wechatAccountTxt.setText(TimeFormatUtil.formatPlaceholders(getString(R.string.add_customer_service_WeChat), getString(R.string.service_WeChat)));


        // Submitting is offered only when no anchor state is stored or its state is 1; in any
        // other state the record button is disabled and labelled as under review, and no commit
        // button is set.
        if (AppPrefs.getInstance().getAnchorState() == null || AppPrefs.getInstance().getAnchorState().getState() == 1) {
            topBar.setRightTxt(R.string.commit);
        } else {
            recordBtn.setString("正在审核");
            recordBtn.setEnabled(false);
        }


        roundTransform = new RoundedCornersTransformation(DensityUtil.dp2px(this, 10.0F), 0);
        if (anchorState != null) {
            com.bumptech.glide.Glide.with(this).load(anchorState.getImgUrl()).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(roundTransform)).into(headerImg);
            playBtn.setVisibility(View.VISIBLE);
            // The cover view is loaded from the video URL itself rather than from a separate cover
            // image.
            com.bumptech.glide.Glide.with(this).load(anchorState.getVideoUrl()).into(coverImg);

            imgUrl = anchorState.getImgUrl();
            videoUrl = anchorState.getVideoUrl();
            code = anchorState.getCode();
            // videoPath holds the remote URL, so the play and submit checks see a video and submit
            // sends it without uploading it again. hasVideo stays false, so leaving does not prompt.
            videoPath = anchorState.getVideoUrl();
        }
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_certification);
    }

    @Override
    public void initWeightClick(View view) {
        switch (view.getId()) {
            case R.id.camera_btn:
                // The picker opens only when all of storage and camera access is granted; a
                // partial grant just logs the result.
                XXPermissions.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).request(new com.hjq.permissions.OnPermission() {
                    @Override
                    public void hasPermission(List<String> permissions, boolean isAll) {
                        LogUtil.onPermissionsResult(CertificationActivity.this.getApplicationContext(), permissions);
                        if (isAll) com.yancy.gallerypick.config.GalleryPick.getInstance().setGalleryConfig(imagePicker).open(CertificationActivity.this);
                    }

                    @Override
                    public void noPermission(List<String> permissions, boolean isNeverAsk) {
                        ToastUtils.showToast(CertificationActivity.this, R.string.prompt_reject_permission);
                    }
                });

                break;
            case R.id.record_btn:
                // Recording also needs audio. VideoRecordActivity is started with request code 10
                // and is expected to answer with result code 10.
                XXPermissions.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)

                        .request(new com.hjq.permissions.OnPermission() {
                            @Override
                            public void hasPermission(List<String> permissions, boolean isAll) {
                                LogUtil.onPermissionsResult(CertificationActivity.this.getApplicationContext(), permissions);
                                if (isAll) {
                                    Intent intent = new Intent(CertificationActivity.this, VideoRecordActivity.class);
                                    startActivityForResult(intent, 10);
                                }

                            }

                            @Override
                            public void noPermission(List<String> permissions, boolean isNeverAsk) {
                                ToastUtils.showToast(CertificationActivity.this, R.string.prompt_reject_permission);
                            }
                        });

                break;
            case R.id.play_btn:
                // The player gets the current path and cover (remote or local) and answers with
                // result code 20, which may clear the video.
                Intent intent = new Intent(this, VideoPlayActivity.class);
                intent.putExtra("videoPath", videoPath);
                intent.putExtra("coverPath", coverPath);
                startActivityForResult(intent, 20);
                break;
            case R.id.copy_btn:
                // Copies the customer-service account string to the clipboard; a null clipboard
                // service gets a failure message instead.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    cm.setPrimaryClip(ClipData.newPlainText("text", getString(R.string.service_WeChat)));
                    ToastUtils.showToast(this, R.string.copy_suc);
                } else {
                    // 不支持情况下...
                    ToastUtils.showToast(this, R.string.copy_fail);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logError("onActivityResult:" + resultCode);


        // Branches on the result code, not the request code: 10 comes from the recorder, 20 from
        // the player, and any other result, such as a cancel, changes nothing.
        if (resultCode == 10) {
            videoPath = data.getStringExtra("videoPath");
            coverPath = data.getStringExtra("coverPath");
            code = data.getStringExtra("code");

            LogUtil.logError(videoPath);
            LogUtil.logError(coverPath);
            LogUtil.logError(code);

            // A video counts only when both the video path and the cover path are non-empty;
            // otherwise the placeholder cover returns, play is hidden and there is nothing left to
            // ask about on exit.
            if (StringUtils.isNotEmpty(videoPath) && StringUtils.isNotEmpty(coverPath)) {
                com.bumptech.glide.Glide.with(this).load(coverPath).into(coverImg);
                playBtn.setVisibility(View.VISIBLE);
                hasVideo = true;
            } else {
                AvatarLoader.loadAvatar(this, R.mipmap.ic_certification_cover, true, coverImg);
                playBtn.setVisibility(View.GONE);
                hasVideo = false;
            }
        } else if (resultCode == 20) {
            // The player result does not carry a code, so the code from the last recording or the
            // anchor state is kept.
            videoPath = data.getStringExtra("videoPath");
            coverPath = data.getStringExtra("coverPath");


            if (StringUtils.isNotEmpty(videoPath) && StringUtils.isNotEmpty(coverPath)) {
                com.bumptech.glide.Glide.with(this).load(coverPath).into(coverImg);
                playBtn.setVisibility(View.VISIBLE);
                hasVideo = true;
            } else {
                AvatarLoader.loadAvatar(this, R.mipmap.ic_certification_cover, true, coverImg);
                playBtn.setVisibility(View.GONE);
                videoUrl = "";
                hasVideo = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as onLeftClick: only an unsent video from this session triggers the
        // confirmation.
        if (hasVideo) {
            showExitDialog();
        } else {
            finish();
        }
    }


    /**
     * Final submit, sending whatever videoUrl, imgUrl and code hold at that moment; imgUrl is
     * still empty if no cover was uploaded and no anchor state was given.
     */
    public class UploadCertificationCallback extends BaseHttpWork {

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            //用户的认证状态
            AppPrefs.getInstance().getUser().setAuth(EnumTypes.AuthStatus.AUTHING.getId());
            // The auth state is set to AUTHING only on the cached user object, so other screens
            // that read it see the certification as pending.
            ToastUtils.showToast(CertificationActivity.this, R.string.commit_certified_suc);

            //finish界面
            AppManager.getInstance().finishActivities(RegisterActivity.class);
            finish();
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<String>post(ApiUrls.submitCertificationUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("videoUrl", videoUrl)
                    .params("imgUrl", imgUrl)
                    .params("code", code);
        }

        @Override
        public void onError2(Error error) throws Exception {
            // A failed submit stays on this screen with every field kept, so the user can submit
            // again; a video that was uploaded is not uploaded again only if videoPath matches
            // videoUrl.
            ToastUtils.showToast(CertificationActivity.this, R.string.commit_certified_fail);
        }
    }


    /**
     * 上传视频
     */
    public class UploadVideoCallback extends BaseHttpWork {
        /**
         * Local file path of the recorded video to upload.
         */
        public String videoFilePath;

        public UploadVideoCallback(String videoFilePath) {
            this.videoFilePath = videoFilePath;
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showToast(CertificationActivity.this, error.getMessage());
        }

        @Override
        public Request createRequest() throws Exception {
            List<File> files = new ArrayList<>();
            files.add(new File(videoFilePath));
            // Sent as a single-file multipart "file" part with no token or user parameters.
            return OkGo.<String>post(ApiUrls.uploadVideoUrl)
                    .addFileParams("file", files);
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            //获取视频的返回地址后，获取到videoUrl
            if (StringUtils.isNotEmpty(response.getData())) {
                // The returned URL replaces videoUrl and the submit starts at once; because
                // videoPath stays local, a later submit uploads the file again.
                videoUrl = response.getData();
                doWork(new UploadCertificationCallback());
            } else {
                ToastUtils.showToast(CertificationActivity.this, R.string.upload_video_fail);
                // An empty upload reply hides the play button, but videoPath and hasVideo are left
                // as they were.
                playBtn.setVisibility(View.GONE);
            }

        }
    }


    /**
     * 图片选择回调
     */
    public com.yancy.gallerypick.inter.IHandlerCallBack pickerCallback = new com.yancy.gallerypick.inter.IHandlerCallBack() {
        @Override
        public void onStart() {
            LogUtil.logError(logTag, "onStart: iHandlerCallBack");
        }

        @Override
        public void onSuccess(List<String> photoList) {
            LogUtil.logError(logTag, "onSuccess: iHandlerCallBack");

            // Only the first selected path is uploaded, which matches the single cropped image the
            // picker produces.
            doWork(new UploadCoverCallback(photoList.get(0)));
        }

        @Override
        public void onCancel() {
            LogUtil.logError(logTag, "onCancel: iHandlerCallBack");
        }

        @Override
        public void onError() {
            LogUtil.logError(logTag, "onError: iHandlerCallBack");
        }

        @Override
        public void onFinish() {
            LogUtil.logError(logTag, "onFinish: iHandlerCallBack");
        }
    };

    /**
     * 上传头像
     */
    public class UploadCoverCallback extends BaseHttpWork {
        /**
         * Local path of the cropped cover image to upload.
         */
        public String imageFilePath;

        public UploadCoverCallback(String imageFilePath) {
            this.imageFilePath = imageFilePath;
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showToast(CertificationActivity.this, error.getMessage());
        }

        @Override
        public Request createRequest() throws Exception {
            List<File> files = new ArrayList<>();
            files.add(new File(imageFilePath));

            // Sent as a single-file multipart "file" part, in the same form as the video upload.
            return OkGo.<String>post(ApiUrls.uploadCoverUrl)
                    .addFileParams("file", files);
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            //获取图片的返回地址后，获取到imgUrl
            imgUrl = response.getData();
            // The returned URL is shown in headerImg with the shared rounded corners. imgUrl takes
            // the response data without a check, so an empty reply leaves imgUrl empty for the
            // next submit.
            com.bumptech.glide.Glide
                    .with(CertificationActivity.this)
                    .load(imgUrl)
                    .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(roundTransform))
                    .into(headerImg);

        }
    }
}
