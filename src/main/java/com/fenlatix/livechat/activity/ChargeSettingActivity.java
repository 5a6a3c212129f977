/*
 * Shows a host's video and voice call charges and a threshold switch, and lets the user edit them.
 * Each resume fetches the current user and copies its auth and level fields into the cached user
 * in AppPrefs. When auth equals AUTH, it then chains a price fetch that fills both labels and the
 * raw videoPrice and voicePrice fields. Tapping a price row opens ModifyChargeActivity with those
 * raw values, but unverified users are pointed toward certification instead. The threshold switch
 * is loaded once from the option endpoint, and each toggle is sent to the server.
 */
package com.fenlatix.livechat.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.AnchorInfo;
import com.fenlatix.livechat.bean.Option;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.SwitchButton;
import com.fenlatix.livechat.views.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;

import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.config.EnumTypes;
import app.image.ToastUtils;
import app.util.LogUtil;

/**
 * Registers itself in initWeight as the listener of the threshold switch.
 */
public class ChargeSettingActivity extends BaseActivity implements SwitchButton.SwitchListener{

    private TopBar topBar;
    private TextView videoChargeTxt;
    private TextView voiceChargeTxt;
    private RelativeLayout videoBtn;
    private RelativeLayout voiceBtn;

    /**
     * Raw prices from the last price fetch, passed to ModifyChargeActivity; they stay 0 until a
     * fetch fills them, and an empty response resets them to 0.
     */
    private int videoPrice;
    private int voicePrice;


    /**
     * Set only by LoadUserTask, so it stays null until the first user fetch succeeds;
     * initWeightClick treats null as not loaded yet.
     */
    private User user;

    private SwitchButton thresholdBtn;

    @Override
    public void onSwitchChanged(View btn, boolean isOn) {

        // Only the threshold button sends a request; any other id is ignored.
        switch (btn.getId()){
            case R.id.threshold_btn:
                doWork(new SetThresholdTask(isOn));
                break;
        }

    }

    /**
     * Keeps the requested state so that the switch is set to it only after the server accepts the
     * change; on error only a toast is shown.
     */
    class SetThresholdTask extends BaseHttpWork{

        private boolean threshold;

        public SetThresholdTask(boolean threshold) {
            this.threshold = threshold;
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            thresholdBtn.setOn(threshold);
            ToastUtils.showToast(R.string.setting_suc);
        }

        @Override
        public Request createRequest() throws Exception {
            // Sends the boolean as the threshold parameter along with the cached user id and
            // token.
            return OkGo.<String>get(ApiUrls.setThresholdUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("threshold", threshold);
        }
    }

    /**
     * Started from onResume, so the cached auth status and the prices are refreshed each time the
     * screen is shown again, including after returning from the editor.
     */
    class LoadUserTask extends BaseHttpWork{

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            user = User.parseFromJson(response.getData());
            // Copies only auth and the two level fields into the cached AppPrefs user;
            // initWeightClick reads that cached auth for its check.
            AppPrefs.getInstance().getUser().setAuth(user.getAuth());
            AppPrefs.getInstance().getUser().setClv(user.getClv());
            AppPrefs.getInstance().getUser().setWlv(user.getWlv());

            // Prices are requested only for AUTH users; for anyone else the labels and raw prices
            // keep whatever they held before.
            if(user.getAuth() == EnumTypes.AuthStatus.AUTH.getId()){

                doWork(new LoadAnchorPriceTask());

            }

        }

        /**
         * Failures are ignored, so user keeps its previous value, or null if no fetch has
         * succeeded yet.
         */
        @Override
        public void onError2(Error error) throws Exception {

        }

        @Override
        public Request createRequest() throws Exception {
            // Asks for the user's own profile by passing the same id as both userId and toUserId.
            return OkGo.<String>get(ApiUrls.userInfoUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("toUserId", AppPrefs.getInstance().getUser().getUserId());
        }
    }



    class LoadOptionTask extends BaseHttpWork{

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            Option option = Option.parseFromJson(response.getData());
            thresholdBtn.setOn(option.isThreshold());

        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<String>get(ApiUrls.optionUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken());
        }
    }

    class LoadAnchorPriceTask extends BaseHttpWork{

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {

            LogUtil.logError("收费信息：" + response.toJsonString());

            // Empty data means no price is set: both raw prices become 0 and both labels show the
            // same fixed text.
            if(TextUtils.isEmpty(response.getData())){
                videoPrice = 0;
                voicePrice = 0;
                videoChargeTxt.setText("免费");
                voiceChargeTxt.setText("免费");
            }
            else{
                AnchorInfo anchorInfo = AnchorInfo.parseFromJson(response.getData());
                // The raw ints are kept for the edit screen, while the labels use the formatted
                // price getters.
                videoPrice = anchorInfo.getRawVideoPrice();
                voicePrice = anchorInfo.getRawVoicePrice();
                videoChargeTxt.setText(anchorInfo.getVideoPrice());
                voiceChargeTxt.setText(anchorInfo.getVoicePrice());
            }

        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<String>get(ApiUrls.anchorPriceUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("toUserId", AppPrefs.getInstance().getUser().getUserId());
        }
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_charge_setting);
    }

    @Override
    public void initData() {

        topBar.setAttachActiviy(this);

        // Uses topBar, so it relies on initWeight having assigned it already; unlike the user
        // fetch, the option fetch runs only here.
        doWork(new LoadOptionTask(), true);
        
    }

    @Override
    public void initWeight() {

        topBar = getView(R.id.topbar);
        videoChargeTxt = getView(R.id.video_charge_txt);
        voiceChargeTxt = getView(R.id.voice_charge_txt);

        videoBtn = getView(R.id.video_btn, true);
        voiceBtn = getView(R.id.voice_btn, true);

        thresholdBtn = getView(R.id.threshold_btn);
        thresholdBtn.setListener(this);

    }

    @Override
    public void initWeightClick(View v) {

        // Checks the cached AppPrefs user, which LoadUserTask refreshes, not the local user field.
        if(AppPrefs.getInstance().getUser().getAuth() == EnumTypes.AuthStatus.AUTH.getId()){

            // A tap before the first user fetch returns shows a wait toast instead of opening the
            // editor with zero prices.
            if(user != null){


                Intent intent = new Intent(this, ModifyChargeActivity.class);
                // Type 2 marks the video row and type 1 the voice row; any other view id would
                // start the editor with no extras.
                switch (v.getId()){
                    case R.id.video_btn:
                        intent.putExtra("type", 2);
                        intent.putExtra("price", videoPrice);
                        break;
                    case R.id.voice_btn:
                        intent.putExtra("type", 1);
                        intent.putExtra("price", voicePrice);
                        break;
                }

                startActivity(intent);

            }
            else{
                ToastUtils.showToast(R.string.wait_a_minute);
            }

        }
        else{

            // A pending application only gets a toast; any other non-AUTH status also opens
            // CertificationActivity.
            if(AppPrefs.getInstance().getUser().getAuth() == EnumTypes.AuthStatus.AUTHING.getId()){
                ToastUtils.showToast(R.string.wait_anchor_apply);
            }
            else{
                ToastUtils.showToast(R.string.you_have_not_verified);
                startActivity(new Intent(this, CertificationActivity.class));
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        doWork(new LoadUserTask());

    }
}
