/*
 * Phone binding screen: a valid-length number requests an SMS code, and a 60-second countdown
 * replaces the send button until it may be pressed again. Submitting calls the verification
 * endpoint first and only calls the bind endpoint after that succeeds. On a successful bind the
 * screen stores the number and closes. The countdown state lives in countdownSeconds and timer,
 * which the send callback resets and the handler counts down.
 */
package com.fenlatix.livechat.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.ToastUtils;
import app.util.QrCodeHelper;
import app.util.StringUtils;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.views.TopBar;
import com.fenlatix.livechat.views.TranslateButton;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

public class BindPhoneActivity extends BaseActivity{
    public TopBar topBar;
    public EditText phoneNumEdit;
    public EditText codeEdit;
    public TextView getCodeButton;
    public TranslateButton registerButton;
    public TextView timerText;
    //倒计时总秒数
    public int countdownSeconds;
    //计时器
    public Timer timer;
    //密码设置区域
    public RelativeLayout pwdLayout;
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_bind_phone);
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        phoneNumEdit = getView(R.id.phone_num_txt);
        codeEdit = getView(R.id.code_txt);
        getCodeButton = getView(R.id.get_code_btn, true);
        registerButton = getView(R.id.register_btn, true);
        timerText = getView(R.id.timer_txt);
        pwdLayout = getView(R.id.pwd_layout);
    }

    @Override
    public void initData() {
        topBar.setAttachActiviy(this);
    }

    @Override
    public void initWeightClick(View view) {
        switch (view.getId()) {
            case R.id.get_code_btn:
                // Only the length is checked, so any 11 characters pass this test and anything
                // shorter or longer stops here with a toast.
                if (phoneNumEdit.getText().toString().length() != 11) {
                    ToastUtils.showRes(this, R.string.input_real_phone);
                    return;
                }
                doWork(new SendCodeCallback());
                break;
            case R.id.register_btn:
                if (phoneNumEdit.getText().toString().length() != 11) {
                    ToastUtils.showRes(this, R.string.input_real_phone);
                    return;
                }
                // The code field only has to be non-empty here; whether the code is correct is
                // left to the server.
                if (StringUtils.isEmpty(codeEdit.getText().toString())) {
                    ToastUtils.showRes(this, R.string.input_code);
                    return;
                }
                // Binding is never requested directly: VerifyCodeCallback starts
                // BindPhoneSubmitCallback only when verification succeeds.
                doWork(new VerifyCodeCallback());
                break;
        }
    }

    /**
     * 获取验证码接口
     */
    public class SendCodeCallback extends BaseHttpWork{

        @Override
        public Request createRequest() throws Exception {
            // nextInt(9000) gives 0..8999, so adding 1000 always yields a four-digit value from
            // 1000 to 9999.
            int randomString = new SecureRandom().nextInt(9000) + 1000;
            long time = System.currentTimeMillis();
            // The signed text joins phone, random value and millisecond time in a fixed order, for
            // example "phone=<number>&randStr=4821&time=<millis>"; its parameter name randStr
            // differs from the posted name randomString.
            String temp = "phone=" + phoneNumEdit.getText().toString().trim() +
                    "&randStr=" + randomString + "&time=" + time;
            // The MD5 hex digest is uppercased before being sent as the sign parameter.
            String sign = QrCodeHelper.md5Hex(temp).toUpperCase();
            return OkGo.<ApiResponse>post(ApiUrls.SEND_CODE)
                    .params("phone", phoneNumEdit.getText().toString())
                    .params("randomString", randomString+"")
                    .params("time", time)
                    .params("sign", sign);
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            ToastUtils.showRes(BindPhoneActivity.this, R.string.get_code_suc);
            countdownSeconds = 60;
            timerText.setText(countdownSeconds + "秒");
            getCodeButton.setVisibility(View.INVISIBLE);
            timerText.setVisibility(View.VISIBLE);
            // Cancelling any earlier timer keeps a repeated send from running two countdowns that
            // would each decrement the same counter.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            // With zero delay the first tick fires at once, so the label shows 60 and then almost
            // immediately 59, then drops by one each second.
            timer.schedule(new CountdownTask(), 0, 1000);
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            ToastUtils.showRes(BindPhoneActivity.this, R.string.get_code_fail);
        }
    }

    /**
     * 验证验证码接口回调
     */
    public class VerifyCodeCallback extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<ApiResponse>post(ApiUrls.CHECK_CODE)
                    .params("phone", phoneNumEdit.getText().toString())
                    .params("code", codeEdit.getText().toString().trim());
        }
        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // Reached only after the server accepts the code; the same phone and code are then
            // sent again with the bind request.
            doWork(new BindPhoneSubmitCallback());
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            ToastUtils.showText(BindPhoneActivity.this, error.getMessage());
        }
    }
    /**
     * 倒计时任务
     */
    public class CountdownTask extends TimerTask{
        @Override
        public void run() {
            // The task runs on the Timer's own background thread, so it only posts a message and
            // leaves every view change to the handler.
            handler.sendEmptyMessage(0);
        }
    }
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){ //handler接受到消息后就会执行此方法
        @Override
        public void handleMessage(Message msg) {
            // Trace from 60: ticks show 59 down to 0, and the next tick makes it -1, which stops
            // the timer and restores the send button, 61 ticks in all.
            countdownSeconds--;
            if (countdownSeconds >= 0) {
                timerText.setText(countdownSeconds + "秒");
            } else {
                // Cancelling here is what ends the repeating schedule; without it the counter
                // would keep going negative every second.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                getCodeButton.setVisibility(View.VISIBLE);
                timerText.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * 绑定手机接口回调，绑定成功后关闭界面
     */
    public class BindPhoneSubmitCallback extends BaseHttpWork{

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<ApiResponse>post(ApiUrls.BIND_PHONE)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("phone", phoneNumEdit.getText().toString())
                    .params("code", codeEdit.getText().toString().trim());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // The bound phone number is what gets stored as the session key.
            AppPrefs.getInstance().setSessionKey(phoneNumEdit.getText().toString());
            ToastUtils.showAppRes(R.string.bind_suc);
            // The screen closes only on a successful bind; on failure the server message is shown
            // and the user stays to retry.
            BindPhoneActivity.this.finish();
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            ToastUtils.showText(BindPhoneActivity.this, error.getMessage());
        }
    }
}
