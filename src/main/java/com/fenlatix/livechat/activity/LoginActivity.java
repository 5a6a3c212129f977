/*
 * Phone-and-password login screen. initData fills in the account from a "phone" extra or, without
 * one, from credentials saved by an earlier login. Pressing login runs two requests in order:
 * PhoneCheckCallback asks whether the phone is registered, and only a "true" answer starts
 * PasswordLoginCallback. That response stores the user, saves the typed credentials and calls
 * loginIm. The IM login reads the user that was just stored, so it must come after setUser; on
 * success it opens HomeActivity and notifies the application of the user change.
 */
package com.fenlatix.livechat.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.application.BaseApplication;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.LoadingProgress;
import com.fenlatix.livechat.views.TopBar;
import com.fenlatix.livechat.views.TranslateButton;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

import app.base.AppManager;
import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.util.LogUtil;
import app.util.StringUtils;
import app.crypto.PasswordEncoder;
import app.image.ToastUtils;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {

    public final String TAG = "LoginActivity";

    public TopBar topBar;

    public EditText accountEdit;//账号输入框
    public EditText pwdEdit;//密码输入框
    public TranslateButton loginButton;//登录按钮
    public ImageView deleteButton;//清空输入框按钮
    public ImageView eyeButton;//设置密码可视按钮

    public LoadingProgress loadingBar;//加载条


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void initData() {
        topBar.setAttachActiviy(this);
        // An incoming phone number wins over saved credentials, and in that case the password
        // field stays empty.
        if (getIntent().hasExtra("phone")) {
            accountEdit.setText(getIntent().getStringExtra("phone"));
        } else {//初始化记录的账号密码
            // Index 0 holds the account and index 1 the password. The password is only filled in
            // when a saved account is present.
            String[] loginCredentials = AppPrefs.getInstance().getLoginCredentials();
            if (StringUtils.isNotEmpty(loginCredentials[0])) {
                accountEdit.setText(loginCredentials[0]);
                pwdEdit.setText(loginCredentials[1]);
            }
        }
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);

        accountEdit = getView(R.id.account_txt);
        pwdEdit = getView(R.id.pwd_txt);

        loginButton = getView(R.id.login_btn, true);
        loadingBar = getView(R.id.loading_bar2);
        getView(R.id.find_pwd_btn, true);
        getView(R.id.register_btn, true);
        deleteButton = getView(R.id.delete_btn, true);
        eyeButton = getView(R.id.eye_btn, true);

        // Each watcher ties one icon's visibility to its own field. The clear button follows only
        // the account field, even though it empties both fields.
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows while the account has at least one character and becomes
                // invisible, though still laid out, when the field is empty.
                deleteButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The eye toggle likewise appears only while the password field holds text.
                eyeButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void initWeightClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn://登录
                // These checks reject only empty fields; any other text goes to the server. The
                // account is checked first, so only one toast shows at a time.
                if (StringUtils.isEmpty(accountEdit.getText().toString())) {
                    ToastUtils.showToast(this, R.string.hint_input_account);
                } else if (StringUtils.isEmpty(pwdEdit.getText().toString())) {
                    ToastUtils.showToast(this, R.string.hint_input_pwd);
                } else {
                    // Only the check request starts here; the login request is chained from its
                    // response.
                    doWork(new PhoneCheckCallback());//先检验账号是否注册 再执行登录
                }
                break;
            case R.id.delete_btn://清空输入框
                accountEdit.setText("");
                pwdEdit.setText("");
                break;
            case R.id.register_btn://注册
                // Register and find-password both open RegisterActivity. The "type" extra, 1 here
                // and 2 below, selects the mode.
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.find_pwd_btn://找回密码
                Intent intent1 = new Intent(this, RegisterActivity.class);
                intent1.putExtra("type", 2);
                startActivity(intent1);
                break;
            case R.id.eye_btn://密码是否可见
                // The tag holds the visibility state, and null counts as hidden. So the first tap
                // sets true and shows the password, and the next tap sets false and masks it
                // again.
                if (eyeButton.getTag() != null && (boolean) eyeButton.getTag()) {
                    eyeButton.setTag(false);
                    pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    eyeButton.setTag(true);
                    pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Swapping the transformation method resets the cursor, so the selection is moved
                // back after the last character.
                Editable etext = pwdEdit.getText();
                if (etext instanceof Spannable) {
                    Selection.setSelection((Spannable) etext, etext.length());
                }
                break;
        }
    }

    /**
     * 验证手机号是否被注册
     */
    public class PhoneCheckCallback extends BaseHttpWork {

        public PhoneCheckCallback() {
        }

        @Override
        public void onError2(Error e) throws Exception {
            ToastUtils.showToast(e.getMessage());
        }

        @Override
        public void onResponse(ApiResponse resp) throws Exception {
            LogUtil.logError(TAG, resp.getData());
            // The data must be exactly the string "true"; anything else shows the not-registered
            // toast and stops the chain.
            if (resp.getData().equals("true")) {//手机号已经注册
                doWork(new LoginActivity.PasswordLoginCallback());
            } else {
                ToastUtils.showToast(R.string.phone_not_register);
            }
        }

        @Override
        public Request createRequest() throws Exception {

            PostRequest request = OkGo.<String>post(ApiUrls.phoneCheckUrl);
            request.params("phone", accountEdit.getText().toString());
            return request;
        }
    }

    /**
     * 使用账号密码登录
     */
    public class PasswordLoginCallback extends BaseHttpWork {

        public PasswordLoginCallback() {
        }

        @Override
        public void onError2(Error e) throws Exception {
            ToastUtils.showToast(e.getMessage());
        }

        @Override
        public void onResponse(ApiResponse resp) throws Exception {
            LogUtil.logError(TAG, "login response received");
            // The user must be stored before loginIm, which reads the IM id and signature from it.
            AppPrefs.getInstance().setUser(resp.getData());
            // Saves what the fields hold when the response arrives; initData reads these back on
            // the next visit.
            AppPrefs.getInstance().saveLoginCredentials(accountEdit.getText().toString(), pwdEdit.getText().toString());
            loginIm();
        }

        @Override
        public Request createRequest() throws Exception {

            PostRequest request = OkGo.<String>post(ApiUrls.loginUrl);
            request.params("accountValue", accountEdit.getText().toString());
            // The password goes through PasswordEncoder before sending. Type 3 marks this as a
            // password login, while LoginTypeActivity's QQ request sends type 1.
            request.params("passwd", PasswordEncoder.encode(pwdEdit.getText().toString()));
            request.params("type", 3);
            return request;
        }
    }

    /*
        登录IM
     */
    public void loginIm() {
        // Both IM credentials come from the user saved by the login response, so this must not run
        // before setUser.
        TIMManager.getInstance().login( AppPrefs.getInstance().getUser().getImId(), AppPrefs.getInstance().getUser().getUserSig(), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                LogUtil.logError(TAG, "Ilive login fail," + i + " " + s);
                ToastUtils.showToast(R.string.init_live_sdk_fail);
            }

            @Override
            public void onSuccess() {
                LogUtil.logError(TAG, "Ilive login suc");
                // On success, Home is started before the application is told the user changed, and
                // then the other activities are finished.
                ToastUtils.showToast(LoginActivity.this, R.string.login_suc);
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                startActivity(intent);
                ((BaseApplication) LoginActivity.this.getApplication()).onUserChanged();
                // Asks AppManager to finish activities other than HomeActivity, so pressing back
                // from Home does not return to this login screen.
                AppManager.getInstance().finishExceptClass(HomeActivity.class);
            }
        });
    }
}
