/*
 * Shows the signed-in user's profile and lets them change the avatar and birth date here, or open
 * other screens for nickname, signature and phone binding. initData fills the id, sex and avatar
 * from the cached user in AppPrefs, builds the gallery picker and starts LoadPhoneRequest;
 * onResume refreshes nickname, signature and birth from the same cache each time the screen
 * returns. An avatar change runs in order: permission request, gallery pick with crop,
 * imageCallback.onSuccess, UploadFaceRequest, then CommitFaceRequest, with faceUrl carrying the
 * uploaded address between the two requests. A birth change goes from the date picker into the
 * birth field and on to CommitBirthRequest, which writes the date back to the cached user only
 * after the server accepts it.
 */
package com.fenlatix.livechat.activity;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.views.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;

import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.EnumTypes;
import app.image.AvatarLoader;
import app.image.GlideImageLoader;
import app.image.ToastUtils;
import app.util.DatePickerUtil;
import app.util.LogUtil;
import app.util.StringUtils;
import app.util.TimeFormatUtil;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DataEditingActivity extends BaseActivity {
    public final String TAG = "DataEditingActivity";
    public TopBar topBar;
    public CircleImageView headerImage;
    public TextView nickText;
    public TextView idText;
    public TextView sexText;
    public TextView signatureText;
    public TextView phoneText;
    public TextView birthText;
    public RelativeLayout headerButton;
    public RelativeLayout nickButton;
    public RelativeLayout signatureButton;
    public RelativeLayout bindButton;
    public RelativeLayout birthButton;

    /**
     * Built once in initData and handed to GalleryPick on every avatar tap, so a tap before
     * initData has run would pass null.
     */
    public GalleryConfig imagePicker;
    /**
     * Written only by UploadFaceRequest.onResponse and read when CommitFaceRequest builds its
     * request, so the commit must not be started before an upload has set it.
     */
    public String faceUrl;
    /**
     * Epoch milliseconds of the picked day at local midnight, or the cached user's value after
     * each onResume.
     */
    public long birth;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_data_editing);
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        headerImage = getView(R.id.header_img);
        nickText = getView(R.id.nick_txt);
        idText = getView(R.id.id_txt);
        sexText = getView(R.id.sex_txt);
        signatureText = getView(R.id.signature_txt);
        phoneText = getView(R.id.phone_txt);
        birthText = getView(R.id.birth_txt);

        // These five rows are the ids initWeightClick switches on; the text views above are
        // display only.
        headerButton = getView(R.id.header_btn, true);
        nickButton = getView(R.id.nick_btn, true);
        signatureButton = getView(R.id.signature_btn, true);
        bindButton = getView(R.id.bind_btn, true);
        birthButton = getView(R.id.birth_btn, true);
    }

    @Override
    public void initData() {
        topBar.setAttachActiviy(this);

        idText.setText(AppPrefs.getInstance().getUser().getUserIdStr());
        // Any sex value other than the MAN id, including an unset one, shows the female label.
        if (AppPrefs.getInstance().getUser().getSex() == EnumTypes.Gender.MAN.getId()) {
            sexText.setText(EnumTypes.Gender.MAN.getLabel());
        } else {
            sexText.setText(EnumTypes.Gender.FEMAN.getLabel());
        }
        AvatarLoader.loadAvatarOrDefault(this, AppPrefs.getInstance().getUser().getFace(), true, headerImage);

        // The provider authority is the package name plus ".fileprovider", so it has to match the
        // file provider the app declares for camera captures. Crop is set to a 1.0 by 1.0 ratio
        // with 400 by 400 size arguments, so the upload receives one square image.
        imagePicker = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(imageCallback)
                .provider(getPackageName() + ".fileprovider")
                .crop(true, 1.0f, 1.0f, 400, 400)
                .isShowCamera(true)
                .filePath(AppConfig.picturesDir)
                .build();

        // The phone number is fetched from the server rather than the cache, and bind_btn reads
        // phoneText, so a tap before this response arrives sees an empty number and opens the
        // binding screen.
        doWork(new LoadPhoneRequest());
    }

    @Override
    public void initWeightClick(View v) {
        switch (v.getId()) {
            case R.id.header_btn:
                // Both permissions must be granted before the gallery opens. A partial grant is
                // logged and then returns without a toast; only noPermission shows one.
                XXPermissions.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> permissions, boolean isAllGranted) {
                        LogUtil.onPermissionsResult(getApplicationContext(), permissions);
                        if (!isAllGranted) {
                            return;
                        }
                        GalleryPick.getInstance().setGalleryConfig(imagePicker).open(DataEditingActivity.this);
                    }

                    @Override
                    public void noPermission(List<String> permissions, boolean isAllDenied) {
                        ToastUtils.showToast(DataEditingActivity.this, R.string.prompt_reject_permission);
                    }
                });

                break;
            case R.id.nick_btn:
                startActivity(new Intent(DataEditingActivity.this, ModifyNickActivity.class));
                break;
            case R.id.signature_btn:
                startActivity(new Intent(DataEditingActivity.this, ModifySignActivity.class));
                break;
            case R.id.bind_btn:
                // An empty phone text is taken to mean no phone is bound; any text, including an
                // error message never set here, blocks rebinding.
                if (TextUtils.isEmpty(phoneText.getText().toString())) {
                    startActivity(new Intent(DataEditingActivity.this, BindPhoneActivity.class));
                } else {
                    ToastUtils.showToast(R.string.you_have_already_bind_phone);
                }
                break;
            case R.id.birth_btn:
                // The picker opens on today's year, month and day.
                long date = System.currentTimeMillis();
                DatePickerUtil.showDatePicker(this, DatePickerUtil.DEFAULT_TYPE, "请选择年月日",
                        TimeFormatUtil.getYear(date), TimeFormatUtil.getMonth(date), TimeFormatUtil.getDayOfMonth(date),
                        new DatePickerUtil.DateSelectCallback() {
                            @Override
                            public void onDateSelected(int year, int month, int day) {
                                LogUtil.logError(year + "-" + month + "-" + day);
                                // If the callback passes 1995, 7 and 3, the string "1995-7-3"
                                // parses to midnight of July 3, 1995 in the default time zone. A
                                // parse failure is swallowed, so no request is sent and birth
                                // keeps its old value.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    birth = sdf.parse(year + "-" + month + "-" + day).getTime();
                                    doWork(new CommitBirthRequest());
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading the cache here picks up values changed on the cached user while another
        // screen, such as the nickname or signature editor, was on top.
        nickText.setText(AppPrefs.getInstance().getUser().getNick());
        signatureText.setText(AppPrefs.getInstance().getUser().getSign());
        birthText.setText(TimeFormatUtil.formatChineseDate(AppPrefs.getInstance().getUser().getBirth()));
        // A resume between picking a date and getting the response resets this field to the stored
        // value; CommitBirthRequest keeps its own copy of the picked date.
        birth = AppPrefs.getInstance().getUser().getBirth();
    }

    public IHandlerCallBack imageCallback = new IHandlerCallBack() {
        @Override
        public void onError() {
            LogUtil.logError(TAG, "onError: iHandlerCallBack");
        }

        @Override
        public void onCancel() {
            LogUtil.logError(TAG, "onCancel: iHandlerCallBack");
        }

        @Override
        public void onSuccess(List<String> fileList) {
            LogUtil.logError(TAG, "onSuccess: iHandlerCallBack");
            // The 20000 ms timeout hides the message even if no response comes; UploadFaceRequest
            // hides it on both success and error.
            baseLoadingBar.showMessageWithTimeout(getResources().getString(R.string.uploading_img), 20000);
            // Only the first path is uploaded; an empty list would throw here.
            doWork(new UploadFaceRequest(fileList.get(0)));
        }

        @Override
        public void onStart() {
            LogUtil.logError(TAG, "onStart: iHandlerCallBack");
        }

        @Override
        public void onFinish() {
            LogUtil.logError(TAG, "onFinish: iHandlerCallBack");
        }

    };

    /**
     * Second step of the avatar change: it sends faceUrl, as it stands when the request is built,
     * to the user-info endpoint with the token and user id.
     */
    public class CommitFaceRequest extends BaseHttpWork {

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            ToastUtils.showResultToast(DataEditingActivity.this, R.string.commit_header_fail);
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            ToastUtils.showResultToast(DataEditingActivity.this, R.string.apply_header);
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.post(ApiUrls.updateUserInfoUrl).params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("face", faceUrl);
        }
    }

    /**
     * First step of the avatar change: it posts the cropped file as the "file" part, and on
     * success chains straight into CommitFaceRequest.
     */
    public class UploadFaceRequest extends BaseHttpWork {
        public String path;

        public UploadFaceRequest(String path) {
            this.path = path;
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            baseLoadingBar.hide();
            ToastUtils.showToast(DataEditingActivity.this, error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            baseLoadingBar.hide();
            // The response data is taken as the address of the stored image; a blank value shows
            // the failure toast and no commit is sent.
            if (StringUtils.isNotBlank(response.getData())) {
                faceUrl = response.getData();
                doWork(new CommitFaceRequest());
            } else {
                ToastUtils.showToast(DataEditingActivity.this, R.string.upload_img_fail);
            }
        }

        @Override
        public Request createRequest() throws Exception {
            List<File> files = new ArrayList<>();
            files.add(new File(path));
            return OkGo.post(ApiUrls.uploadFileUrl).addFileParams("file", files);
        }
    }

    /**
     * The response data is shown as is, so an empty string leaves phoneText empty and bind_btn
     * treats the user as having no phone.
     */
    public class LoadPhoneRequest extends BaseHttpWork {

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            phoneText.setText(response.getData());
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.post(ApiUrls.userPhoneUrl).params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId());
        }
    }

    public class CommitBirthRequest extends BaseHttpWork {
        /**
         * Shadows the activity field. It is copied once at construction, and both createRequest
         * and onResponse use this copy.
         */
        public long birth = DataEditingActivity.this.birth;

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            ToastUtils.showResultToast(DataEditingActivity.this, R.string.commit_birth_suc);
            // Writing the cache only on success means the next onResume shows the new date, while
            // a failed commit leaves the old one.
            AppPrefs.getInstance().getUser().setBirth(birth);
            birthText.setText(TimeFormatUtil.formatChineseDate(birth));
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.post(ApiUrls.updateUserInfoUrl).params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("birth", birth);
        }
    }
}
