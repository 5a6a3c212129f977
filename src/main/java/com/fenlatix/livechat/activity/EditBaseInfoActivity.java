/*
 * Collects a nickname, age, avatar and preferred types, either to register a new account (when the
 * launching intent carries "register_type") or to edit the logged-in user's stored profile.
 * initData reads and fills views that initWeight looks up, so initWeight must run first. Picking a
 * photo uploads it, and the returned URL lands in headerUrl, which the commit button then reads.
 * Registration chains RegisterRequest, then LoginTokenRequest, then loginImAccount, which opens
 * HomeActivity. Editing runs ApplyHeaderRequest only when a new avatar was uploaded, then
 * ModifyProfileRequest, which finishes the screen.
 */
package com.fenlatix.livechat.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.application.BaseApplication;
import com.fenlatix.livechat.bean.CheckType;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.LoadingProgress;
import com.fenlatix.livechat.views.RoundLayout;
import com.fenlatix.livechat.views.TopBar;
import com.fenlatix.livechat.views.TranslateButton;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import app.base.AppManager;
import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.EnumTypes;
import app.config.EnumTypes.LoginType;
import app.image.AvatarLoader;
import app.image.GlideImageLoader;
import app.image.ToastUtils;
import app.util.DeviceUtil;
import app.util.LogUtil;
import app.util.StringUtils;
import app.util.TimeFormatUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditBaseInfoActivity extends BaseActivity {
    public final String TAG = "EditBaseInfoActivity";
    public TopBar topBar;
    public CircleImageView headerImage;
    public EditText nickEdit;
    public RoundLayout ageLayout, likeTypeLayout;
    public TextView ageText, likeTypeText, sexText;
    public TranslateButton commitButton;
    public LoadingProgress loadingBar;
    public RoundLayout extraLayout;
    /**
     * Chosen types returned by GirlTypeActivity; they are sent there as "#"-joined JSON and sent
     * to the server as comma-joined ids.
     */
    public List<CheckType> likeTypes;
    /**
     * Read from the intent with a default of 1; it picks the label text and decides whether types
     * go out as likeKinds or kinds.
     */
    public int sex;

    public boolean isRegister;
    public String code;
    public LoginType loginType;

    public OptionsPickerView<Integer> agePicker;
    public GalleryConfig imagePicker;
    /**
     * Stays empty until an upload succeeds, so an empty value means no new avatar was chosen.
     */
    public String headerUrl = "";
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_edit_base_info);
    }

    @Override
    public void initData() {
        likeTypes = new ArrayList<>();
        // Register mode: the nickname comes from the intent rather than the cached user, and the
        // button reads as register.
        if (getIntent().hasExtra("register_type")){
            isRegister = true;
            loginType = (LoginType) getIntent().getSerializableExtra("register_type");
            commitButton.setString(R.string.register);
            nickEdit.setText(getIntent().getStringExtra("nick"));
            // Phone registration hides layout1, and the commit path also skips the nickname and
            // avatar checks for it.
            if (loginType == LoginType.PHONE){
                extraLayout.setVisibility(View.GONE);
            }
        }else{
            nickEdit.setText(AppPrefs.getInstance().getUser().getNick());
            // The age shown is the number of years since the cached birth value.
            ageText.setText(TimeFormatUtil.getYearsSince(AppPrefs.getInstance().getUser().getBirth()));
            AvatarLoader.loadAvatarOrDefault(this, AppPrefs.getInstance().getUser().getFace(), true, headerImage);
        }
        code = getIntent().getStringExtra("code");
        // Any value other than 1, including one explicitly passed, switches the label to the
        // your_type text.
        sex = getIntent().getIntExtra("sex", 1);
        if(sex != 1){
            sexText.setText(R.string.your_type);
        }
        topBar.setAttachActiviy(this);

        // Ages 18 to 50 inclusive give 33 entries, and the picker's first index maps straight into
        // this list: index 0 is 18, index 32 is 50.
        List<Integer> ages=new ArrayList<>();
        for(int i=18;i<=50;i++){
            ages.add(i);
        }
        agePicker=new OptionsPickerBuilder(EditBaseInfoActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                ageText.setText(ages.get(options1)+"");
            }
        }).setLayoutRes(R.layout.picker_age, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TopBar topBar = v.findViewById(R.id.topbar);
                // The picker uses its own top bar: right calls returnData, which fires
                // onOptionsSelect and writes the age text, then closes; left closes without
                // changing it.
                topBar.setTopbarButtonOnClickListener(new TopBar.TopBarListener() {
                    @Override
                    public void onRightClick() {
                        agePicker.returnData();
                        agePicker.dismiss();
                    }

                    @Override
                    public void onLeftClick() {
                        agePicker.dismiss();

                    }
                });
            }
        }).isDialog(false)
                .setLineSpacingMultiplier(2) //设置选项上下间的间距倍数
                .build();
        agePicker.setPicker(ages);

        // Square 1:1 crop scaled to 400x400, camera allowed, files kept under picturesDir; the
        // FileProvider authority is the package name plus ".fileprovider".
        imagePicker = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(pickCallback)
                .provider(getPackageName()+".fileprovider")
                .crop(true, 1, 1, 400, 400)
                .isShowCamera(true)
                .filePath(AppConfig.picturesDir)
                .build();
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        headerImage = getView(R.id.header_img, true);

        nickEdit = getView(R.id.nick_txt, true);

        likeTypeLayout = getView(R.id.layout2, true);
        ageLayout = getView(R.id.layout3, true);
        commitButton = getView(R.id.commit_btn, true);

        ageText = getView(R.id.age_txt);
        likeTypeText = getView(R.id.likeTypeTxt);
        sexText = getView(R.id.sex_type_txt);
        loadingBar = getView(R.id.loading_bar2);
        extraLayout = getView(R.id.layout1);
    }

    @Override
    public void initWeightClick(View view) {
        switch (view.getId()) {
            case R.id.header_img://头像
                // The gallery opens only when storage and camera are both granted; a partial grant
                // is logged and then dropped without a message.
                XXPermissions.with(this)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String > permission, boolean isAllGranted) {
                                LogUtil.onPermissionsResult(getApplicationContext(), permission);
                                if(!isAllGranted){
                                    return;
                                }
                                GalleryPick.getInstance().setGalleryConfig(imagePicker).open(EditBaseInfoActivity.this);

                            }

                            @Override
                            public void noPermission(List<String> permission, boolean isNeverAsk) {
                                ToastUtils.showToast(EditBaseInfoActivity.this, R.string.prompt_reject_permission);
                            }
                        });
                break;
            case R.id.commit_btn:
                // Non-phone registration needs a nickname and an uploaded avatar; phone
                // registration sends neither check.
                if(isRegister) {
                    if(loginType != LoginType.PHONE) {
                        if (StringUtils.isEmpty(nickEdit.getText().toString())) {
                            ToastUtils.showToast(this, R.string.nick_empty);
                            return;
                        }
                        if (StringUtils.isEmpty(headerUrl)) {
                            ToastUtils.showToast(this, R.string.choose_header);
                            return;
                        }
                    }
                    doWork(new RegisterRequest());
                }else{
                    if (StringUtils.isEmpty(nickEdit.getText().toString())) {
                        ToastUtils.showToast(this, R.string.nick_empty);
                        return;
                    }
                    // With a new avatar, ApplyHeaderRequest runs first and starts
                    // ModifyProfileRequest only on success, so a failed avatar submit also skips
                    // the profile edit.
                    if(StringUtils.isNotEmpty(headerUrl)) {
                        doWork(new ApplyHeaderRequest());
                    }else{
                        doWork(new ModifyProfileRequest());
                    }
                }
                break;
            case R.id.layout2:
                // Each type becomes JSON, joined by "#": two types give "{…}#{…}", and an empty
                // list gives "". Request code 10 must match the check in onActivityResult.
                StringBuilder builder = new StringBuilder();
                for(int i=0;i<likeTypes.size();i++){
                    builder.append(likeTypes.get(i).toJsonString());
                    if(i!=likeTypes.size()-1)
                        builder.append("#");
                }
                Intent intent = new Intent(this, GirlTypeActivity.class);
                intent.putExtra("kinds", builder.toString());
                intent.putExtra("sex", sex);
                startActivityForResult(intent, 10);
                break;
            case R.id.layout3://年龄
                agePicker.show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 10; any other result leaves likeTypes
        // unchanged.
        if(requestCode == 10 && resultCode == 10){
            likeTypes.clear();
            String kinds = data.getStringExtra("kinds");
            // Nothing checked comes back as "", which holds no type.
            String[] likes = kinds.isEmpty() ? new String[0] : kinds.split("#");
            for(String like : likes){
                LogUtil.logError(TAG, like);
                likeTypes.add(CheckType.parseFromJson(like));
            }
            // Only the first type's name is shown, even when several come back.
            if(likeTypes.size() > 0)
                likeTypeText.setText(likeTypes.get(0).getName());
            else
                likeTypeText.setText("");
        }
    }

    /**
     * Only onSuccess acts; it uploads the first path and ignores any others.
     */
    public IHandlerCallBack pickCallback = new IHandlerCallBack() {
        @Override
        public void onStart() {
            LogUtil.logError(TAG, "onStart: iHandlerCallBack");
        }
        @Override
        public void onSuccess(List<String> photoList) {
            LogUtil.logError(TAG, "onSuccess: iHandlerCallBack");
            if(photoList.size() > 0) {
                doWork(new UploadImageRequest(photoList.get(0)));
            }
        }

        @Override
        public void onCancel() {
            LogUtil.logError(TAG, "onCancel: iHandlerCallBack");

        }

        @Override
        public void onError() {
            LogUtil.logError(TAG, "onError: iHandlerCallBack");
        }

        @Override
        public void onFinish() {
            LogUtil.logError(TAG, "onFinish: iHandlerCallBack");
        }
    };

    /**
     * Sends nickname, birth and type ids for the cached user, then mirrors nickname and birth
     * locally.
     */
    public class ModifyProfileRequest extends BaseHttpWork{
        @Override
        public Request createRequest() throws Exception {
            PostRequest request = OkGo.post(ApiUrls.modifyProfileUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("playerId", AppPrefs.getInstance().getUser().getUserId())
                    .params("nick", nickEdit.getText().toString())
                    .params("birth", TimeFormatUtil.yearsAgoMillis(Integer.parseInt(ageText.getText().toString())));

            // Ids are comma-joined: ids 3 and 7 give "3,7", and no types give "".
            StringBuilder builder = new StringBuilder();
            for(int i=0;i<likeTypes.size();i++){
                builder.append(likeTypes.get(i).getId());
                if(i!=likeTypes.size()-1){
                    builder.append(",");
                }
            }
            // A MAN sex id sends the ids as likeKinds; every other value sends them as kinds.
            if(sex == EnumTypes.Gender.MAN.getId()){
                request.params("likeKinds", builder.toString());
            }else {
                request.params("kinds", builder.toString());
            }
            return request;
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            ToastUtils.showToast(EditBaseInfoActivity.this, R.string.modify_suc);
            // The cache gets the same nickname and birth that were sent, so it matches the server
            // without a reload; the avatar is not stored here.
            AppPrefs.getInstance().getUser().setNick(nickEdit.getText().toString());
            AppPrefs.getInstance().getUser().setBirth(TimeFormatUtil.yearsAgoMillis(Integer.parseInt(ageText.getText().toString())));
            finish();
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showToast(EditBaseInfoActivity.this, error.getMessage());
        }
    }


    /**
     * Submits the uploaded URL as the avatar with type 1; success continues to the profile edit.
     */
    public class ApplyHeaderRequest extends BaseHttpWork{
        @Override
        public Request createRequest() throws Exception {
            return OkGo.post(ApiUrls.applyHeaderUrl)
                    .params("x-token", AppPrefs.getInstance().getToken())
                    .params("playerId", AppPrefs.getInstance().getUser().getUserId())
                    .params("pic", headerUrl)
                    .params("type", 1);
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            ToastUtils.showLongToast(EditBaseInfoActivity.this, R.string.apply_header);
            doWork(new ModifyProfileRequest());
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showLongToast(EditBaseInfoActivity.this, R.string.commit_header_fail);
        }
    }

    /**
     * Posts one local file as the multipart part "file"; the server's data is taken as the image
     * URL.
     */
    public class UploadImageRequest extends BaseHttpWork{
        public String filePath;
        public UploadImageRequest(String path){
            this.filePath = path;
        }

        @Override
        public Request createRequest() throws Exception {
            List<File> files = new ArrayList<>();
            files.add(new File(filePath));
            PostRequest<String> postRequest = OkGo.post(ApiUrls.uploadImageUrl);
            postRequest.addFileParams("file", files);
            return postRequest;
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // Stored before anything else so the commit path and ApplyHeaderRequest see the new
            // URL.
            headerUrl = response.getData();
            LogUtil.logError(TAG, headerUrl);

            HashMap<String, Object> modifyAttr = new HashMap<String, Object>();
            modifyAttr.put("Tag_Profile_IM_Image", headerUrl);
            // Copies the URL into the IM profile's image tag; both callbacks are empty, so the
            // result has no effect here.
            TIMFriendshipManager.getInstance().modifySelfProfile(modifyAttr, new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {

                }

                @Override
                public void onSuccess() {

                }
            });
            // The preview shows the new avatar straight away, whatever the IM profile call
            // returns.
            AvatarLoader.loadAvatarOrDefault(EditBaseInfoActivity.this, headerUrl, true, headerImage);
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showToast(EditBaseInfoActivity.this, error.getMessage());
        }
    }

    public class RegisterRequest extends BaseHttpWork{
        @Override
        public Request createRequest() throws Exception {
            PostRequest request = OkGo.post(ApiUrls.registerUrl);
                // Account type per login: PHONE sends 3 with phone, password and code; WECHAT
                // sends 2 with wx_unionid and nickname; any other type sends 1, also with
                // wx_unionid and nickname.
                if(loginType == LoginType.PHONE){
                    request.params("accountValue", getIntent().getStringExtra("phone"))
                            .params("passwd", getIntent().getStringExtra("passwd"))
                            .params("type", 3);
                    request.params("code", code);
                }else if(loginType == LoginType.WECHAT){
                    request.params("accountValue", getIntent().getStringExtra("wx_unionid")).params("type", 2);
                    request.params("nick", nickEdit.getText().toString().trim());
                }else{
                    request.params("accountValue", getIntent().getStringExtra("wx_unionid")).params("type", 1);
                    request.params("nick", nickEdit.getText().toString().trim());
                }

                // Phone registration can reach this with headerUrl still empty, so face may be
                // sent blank.
                request.params("face", headerUrl).
                        params("sex", sex)
                        .params("deviceName", DeviceUtil.getDeviceModel())
                        .params("deviceId", DeviceUtil.getDeviceId(EditBaseInfoActivity.this));
                return request;
            }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            ToastUtils.showToast(getApplicationContext(), R.string.register_suc);

            // The returned user is cached first, because LoginTokenRequest reads its userId from
            // that cache.
            AppPrefs.getInstance().setUser(response.getData());

            doWork(new LoginTokenRequest());
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showToast(getApplicationContext(), error.getMessage());
        }
    }

    public class LoginTokenRequest extends BaseHttpWork{
        @Override
        public Request createRequest() throws Exception {
            // Uses the userId and token from AppPrefs as they stand after registration.
            return OkGo.post(ApiUrls.loginTokenUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            LogUtil.logError(TAG, response.getData());
            // Replaces the cached user again so loginImAccount reads this response's imId and
            // userSig.
            AppPrefs.getInstance().setUser(response.getData());
            loginImAccount();
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
            // On failure, AppManager finishes the activities except LoginTypeActivity.
            AppManager.getInstance().finishExceptClass(LoginTypeActivity.class);
        }
    }

    /**
     * Logs in to the Tencent IM SDK with the cached imId and userSig; on failure it only shows a
     * message and stays on this screen.
     */
    public void loginImAccount(){
        TIMManager.getInstance().login(AppPrefs.getInstance().getUser().getImId(),
                AppPrefs.getInstance().getUser().getUserSig(), new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        LogUtil.logError(TAG, "Ilive login fail," + code + " " + desc);
                        ToastUtils.showToast(R.string.init_live_sdk_fail);
                    }

                    @Override
                    public void onSuccess() {
                        LogUtil.logError(TAG, "Ilive login suc");
                        ToastUtils.showToast(EditBaseInfoActivity.this, R.string.login_suc);
                        Intent intent = new Intent(EditBaseInfoActivity.this, HomeActivity.class);
                        // HomeActivity is started before the others are finished, and the
                        // application is told the user changed in between.
                        startActivity(intent);

                        ((BaseApplication) getApplication()).onUserChanged();
                        AppManager.getInstance().finishExceptClass(HomeActivity.class);
                    }
                });
    }
}
