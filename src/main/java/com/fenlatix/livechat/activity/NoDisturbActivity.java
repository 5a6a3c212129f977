/*
 * Settings screen with one server-backed do-not-disturb switch and four local switches for message
 * and call ringtones and vibration. initData shows the four local values from AppPrefs, then asks
 * the server for the do-not-disturb state. A change to a local switch is written straight to
 * AppPrefs, while the do-not-disturb switch sends SetNoDisturbRequest. The server stores the
 * inverse of do-not-disturb, a call-push flag, so every place that sets the switch from it negates
 * the value.
 */
package com.fenlatix.livechat.activity;

import android.view.View;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.Option;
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
import app.image.ToastUtils;

public class NoDisturbActivity extends BaseActivity implements SwitchButton.SwitchListener {
    private TopBar topBar;
    private SwitchButton notDisturbButton;
    private SwitchButton messageRingtonesButton;
    private SwitchButton messageVibrationButton;
    private SwitchButton callRingtonesButton;
    private SwitchButton callVibrationButton;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_no_disturb_setting);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void initData() {
        topBar.setAttachActiviy(this);

        messageRingtonesButton.setOn(AppPrefs.getInstance().getMsgRingtones());
        messageVibrationButton.setOn(AppPrefs.getInstance().getMsgVibration());

        callRingtonesButton.setOn(AppPrefs.getInstance().getCallRingtones());
        callVibrationButton.setOn(AppPrefs.getInstance().getCallVibration());
        // Until this answer arrives, the do-not-disturb switch keeps whatever state it was created
        // with.
        doWork(new GetNoDisturbRequest());
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        notDisturbButton = getView(R.id.not_disturb_btn);
        messageRingtonesButton = getView(R.id.message_ringtones_btn);
        messageVibrationButton = getView(R.id.message_vibration_btn);
        callRingtonesButton = getView(R.id.call_ringtones_btn);
        callVibrationButton = getView(R.id.call_vibration_btn);

        notDisturbButton.setListener(this);
        messageRingtonesButton.setListener(this);
        messageVibrationButton.setListener(this);
        callRingtonesButton.setListener(this);
        callVibrationButton.setListener(this);
    }

    @Override
    public void initWeightClick(View view) {}

    @Override
    public void onSwitchChanged(View view, boolean on) {
        switch (view.getId()) {
            // Turning the switch on gives on = true, so callPush = false is sent, and the response
            // then sets the switch to on again.
            case R.id.not_disturb_btn:
                // do-not-disturb on means call push off
                doWork(new SetNoDisturbRequest(!on));
                break;

            case R.id.message_ringtones_btn:
                AppPrefs.getInstance().setMsgRingtones(on);
                break;

            case R.id.message_vibration_btn:
                AppPrefs.getInstance().setMsgVibration(on);
                break;

            case R.id.call_ringtones_btn:
                AppPrefs.getInstance().setCallRingtones(on);
                break;

            case R.id.call_vibration_btn:
                AppPrefs.getInstance().setCallVibration(on);
                break;
        }
    }

    class GetNoDisturbRequest extends BaseHttpWork {
        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showMessage(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse resp) throws Exception {
            Option option = Option.parseFromJson(resp.getData());
            // A callPush of false from the server shows do-not-disturb as on.
            notDisturbButton.setOn(!option.isCallPush());
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<ApiResponse>get(ApiUrls.getNoDisturbUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken());
        }
    }

    class SetNoDisturbRequest extends BaseHttpWork {
        private boolean callPush;

        public SetNoDisturbRequest(boolean callPush) {
            this.callPush = callPush;
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showMessage(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse resp) throws Exception {
            // The switch is set from the value that was sent, keeping it in step with the server;
            // on error it keeps the position the user gave it while the server value stays
            // unchanged.
            notDisturbButton.setOn(!callPush);
        }

        @Override
        public Request createRequest() throws Exception {
            // Message push is always sent as enabled; only call push follows the switch.
            return OkGo.<ApiResponse>get(ApiUrls.setNoDisturbUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("msgPush", true)
                    .params("callPush", callPush);
        }
    }
}
