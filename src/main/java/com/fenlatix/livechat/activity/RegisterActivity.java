/*
 * Runs the phone sign-up and the password-reset flows on one screen, with the integer extra "type"
 * choosing between them. The get-code button asks the server for an SMS code with a signed request
 * and then starts a 60-second countdown. A Timer posts one message per second to the handler,
 * which updates the label on the UI thread. The submit button starts a chain of requests. For
 * sign-up it checks the phone, then verifies the code, then opens SexActivity. For reset it
 * verifies the code, then resets the password and closes the screen.
 */
package com.fenlatix.livechat.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.TopBar;
import com.fenlatix.livechat.views.TranslateButton;
import com.fenlatix.livechat.views.dialog.RedPackCodeDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;

import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.EnumTypes;
import app.image.ToastUtils;
import app.util.LogUtil;
import app.util.QrCodeHelper;
import app.util.StringUtils;
import app.crypto.PasswordEncoder;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity {

    // 1: register by phone, 2: find back password
    public int type;
    public TopBar topBar;
    public EditText phoneEdit;
    public EditText pwdEdit;
    public TranslateButton getCodeBtn;
    public TranslateButton registerBtn;
    public TextView timerTxt;
    public RelativeLayout pwdLayout;
    public TextView inviteBtn;

    /**
     * Holds the invite code that VerifyCodeTask reads when it forwards sign-up data to
     * SexActivity.
     */
    public RedPackCodeDialog redPackDialog;

    public TextView titleTxt;
    public EditText codeEdit;
    public TextView subTitleTxt;

    /**
     * Shared by both send-code tasks and the handler: a send task resets the count and replaces
     * the timer, and the handler decrements the count and cancels the timer.
     */
    public Timer countdownTimer;
    public int countdown;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    public void initData() {
        // A missing extra means sign-up; only the value 2 switches the texts below to the reset
        // flow.
        type=getIntent().getIntExtra("type",1);

        topBar.setAttachActiviy(this);
        if(type==2){
            topBar.setTitleTxt(R.string.find_pwd);

            registerBtn.setString(R.string.commit);
            titleTxt.setText(R.string.find_back_pwd);
            subTitleTxt.setText(R.string.find_back_pwd_tip);
            inviteBtn.setVisibility(View.GONE);
        }

        // Lets the caller pre-fill the phone number, for example when coming from a screen where
        // it was already typed.
        if(getIntent().hasExtra("phone"))
            phoneEdit.setText(getIntent().getStringExtra("phone"));

    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        phoneEdit = getView(R.id.phone_num_txt);
        codeEdit = getView(R.id.code_txt);
        pwdEdit = getView(R.id.pwd_txt);
        // The views fetched with the extra true are exactly the ones whose ids initWeightClick
        // handles.
        getCodeBtn = getView(R.id.get_code_btn,true);
        registerBtn = getView(R.id.register_btn,true);
        inviteBtn = getView(R.id.invite_btn,true);
        timerTxt = getView(R.id.timer_txt);
        pwdLayout = getView(R.id.pwd_layout);
        titleTxt = getView(R.id.title);
        subTitleTxt = getView(R.id.sub_title_txt);

        redPackDialog = new RedPackCodeDialog(this);
    }

    @Override
    public void initWeightClick(View v) {
        switch (v.getId()){
            case R.id.get_code_btn:
                // Only the length is checked, so any 11-character text passes, digits or not.
                if(phoneEdit.getText().toString().length()!=11){
                    ToastUtils.showToast(this,R.string.input_real_phone);
                    return;
                }

                if(type==1){
                    doWork(new SendRegisterCodeTask());
                }else{
                    doWork(new SendResetCodeTask());
                }

                break;
            case R.id.register_btn:

                // The checks run phone, then code, then password, and the first failing one shows
                // its toast and stops the click.
                if(phoneEdit.getText().toString().length()!=11){
                    ToastUtils.showToast(this,R.string.input_real_phone);
                    return;
                }

                if(StringUtils.isEmpty(codeEdit.getText().toString())){
                    ToastUtils.showToast(this,R.string.input_code);
                    return;
                }

                if(StringUtils.isEmpty(pwdEdit.getText().toString())){
                    ToastUtils.showToast(this,R.string.input_pwd);
                    return;
                }

                // Sign-up first asks whether the phone is taken, so CheckPhoneTask runs before
                // VerifyCodeTask; reset goes straight to code verification.
                if(type==1){
                    doWork(new CheckPhoneTask());
                }else{
                    doWork(new VerifyCodeTask());
                }

                break;
            case R.id.invite_btn:

                redPackDialog.showFromClipboard(this);

                break;
        }
    }

    /**
     * The last step of the reset flow, started only from VerifyCodeTask after the code passes.
     */
    public class ResetPasswordTask extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            // Unlike the sign-up path, the password is passed through PasswordEncoder before it is
            // sent here.
            return OkGo.<String>post(ApiUrls.resetPasswordUrl)
                    .params("phone",phoneEdit.getText().toString())
                    .params("code",codeEdit.getText().toString())
                    .params("passwd", PasswordEncoder.encode(pwdEdit.getText().toString()));
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {

            ToastUtils.showToast(R.string.modify_pwd_suc);

            // Closing the screen returns the user to whatever started it, which can then use the
            // new password.
            RegisterActivity.this.finish();

        }

        @Override
        public void onError(Error error) throws Exception {
            ToastUtils.showToast(RegisterActivity.this,error.getMessage());
        }
    }

    /**
     * Shared second step of both flows; on success it branches on type to either leave for
     * SexActivity or chain ResetPasswordTask.
     */
    public class VerifyCodeTask extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<String>post(ApiUrls.verifyCodeUrl)
                    .params("phone",phoneEdit.getText().toString())
                    .params("code",codeEdit.getText().toString());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {

            if(type==1) {
                Intent intent = new Intent(RegisterActivity.this, SexActivity.class);
                intent.putExtra("register_type", EnumTypes.LoginType.PHONE);
                intent.putExtra("phone", phoneEdit.getText().toString());
                // The password goes into the extra as typed, with no encoding, together with the
                // phone, code and invite code for the next screen.
                intent.putExtra("passwd", pwdEdit.getText().toString());
                intent.putExtra("code", codeEdit.getText().toString());
                intent.putExtra("invite_code", redPackDialog.getCode());
                startActivity(intent);
            }else{

                doWork(new ResetPasswordTask());

            }

        }

        @Override
        public void onError(Error error) throws Exception {
            ToastUtils.showToast(RegisterActivity.this,error.getMessage());
        }
    }

    public class CheckPhoneTask extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<String>post(ApiUrls.checkPhoneUrl).params("phone",phoneEdit.getText().toString());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // Logs the raw data at error level before it is compared.
            LogUtil.logError(response.getData());
            // "true" means the phone number is already registered
            if(response.getData().equals("true")){
                ToastUtils.showToast(R.string.phone_already_register);
            }else{
                // Only a data value other than "true" lets sign-up continue to code verification.
                doWork(new VerifyCodeTask());
            }
        }

        @Override
        public void onError(Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }
    }

    /**
     * Builds a signed request for a sign-up SMS code and, on success, starts the resend countdown.
     */
    public class SendRegisterCodeTask extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            // nextInt(9000) gives 0 to 8999, so the random string is always four digits, 1000 to
            // 9999.
            String randomString=""+(1000+new Random().nextInt(9000));
            long time=System.currentTimeMillis();
            // request is signed over phone, random string and timestamp
            String original="phone="+phoneEdit.getText().toString()+"&randStr="+randomString+"&time="+time;

            // The MD5 hex of the joined string is upper-cased and sent as "sign" beside the same
            // phone, random string and time, so the server can rebuild and compare it.
            String sign=QrCodeHelper.md5Hex(original).toUpperCase();

            return OkGo.<String>post(ApiUrls.sendRegisterCodeUrl)
                    .params("phone",phoneEdit.getText().toString())
                    .params("randomString",randomString)
                    .params("time",time)
                    .params("sign",sign);
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            ToastUtils.showToast(RegisterActivity.this,R.string.get_code_suc);


            // The label starts at "60秒" while the code button is hidden, so no new code can be
            // asked for until the handler restores it.
            countdown=60;
            timerTxt.setText(countdown+"秒");
            getCodeBtn.setVisibility(View.INVISIBLE);
            timerTxt.setVisibility(View.VISIBLE);

            // Cancels any previous timer first, so two timers can never tick together and halve
            // the countdown.
            if(countdownTimer!=null){
                countdownTimer.cancel();
                countdownTimer=null;
            }
            countdownTimer=new Timer();

            // Delay 0 fires the first tick at once, so the label drops to 59 right away and the
            // button comes back at the tick after 0, about 60 seconds later.
            countdownTimer.schedule(new CountdownTask(), 0, 1000);

        }

        @Override
        public void onError(Error error) throws Exception {
            ToastUtils.showToast(RegisterActivity.this,error.getMessage());
        }
    }

    /**
     * Runs on the Timer's background thread, so it only sends a message and leaves the view
     * changes to the handler.
     */
    public class CountdownTask extends TimerTask{

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    // counts down once per tick and restores the code button when finished
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Trace: the ticks show 59 down to 0, and the next tick makes countdown -1, which
            // cancels the timer and swaps the button back in.
            countdown--;
            if(countdown>=0) {
                timerTxt.setText(countdown + "秒");
            }else{

                // The null check also covers a late message that arrives after the timer was
                // already cancelled and cleared.
                if(countdownTimer!=null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }

                getCodeBtn.setVisibility(View.VISIBLE);
                timerTxt.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Same signing and countdown as SendRegisterCodeTask, but it posts to the reset-code address
     * for the find-password flow.
     */
    public class SendResetCodeTask extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            // Same four-digit random string, 1000 to 9999, as in the sign-up request.
            String randomString=""+(1000+new Random().nextInt(9000));
            long time=System.currentTimeMillis();
            // request is signed over phone, random string and timestamp
            String original="phone="+phoneEdit.getText().toString()+"&randStr="+randomString+"&time="+time;

            String sign=QrCodeHelper.md5Hex(original).toUpperCase();

            return OkGo.<String>post(ApiUrls.sendResetCodeUrl)
                    .params("phone",phoneEdit.getText().toString())
                    .params("randomString",randomString)
                    .params("time",time)
                    .params("sign",sign);
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            ToastUtils.showToast(RegisterActivity.this,R.string.get_code_suc);


            // Reuses the shared countdown state, so whichever send task succeeds last owns the
            // running timer.
            countdown=60;
            timerTxt.setText(countdown+"秒");
            getCodeBtn.setVisibility(View.INVISIBLE);
            timerTxt.setVisibility(View.VISIBLE);

            if(countdownTimer!=null){
                countdownTimer.cancel();
                countdownTimer=null;
            }
            countdownTimer=new Timer();

            countdownTimer.schedule(new CountdownTask(), 0, 1000);

        }

        @Override
        public void onError(Error error) throws Exception {
            ToastUtils.showToast(RegisterActivity.this,error.getMessage());
        }
    }

}
