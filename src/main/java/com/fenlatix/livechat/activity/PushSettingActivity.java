/*
 * Loads the chat and call push flags from the server when the screen starts, shows them on two
 * switches and saves both flags whenever either switch is toggled. Both tasks write to the switch
 * fields assigned in initWeight, so those views must be bound before any task completes. Every
 * save request carries both flags, not only the one that changed.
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
import app.base.BaseTask;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.ToastUtils;

public class PushSettingActivity extends BaseActivity implements SwitchButton.SwitchListener{

    public SwitchButton chatPushSwitch;
    public SwitchButton callPushSwitch;
    public TopBar topBar;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_push_setting);
    }

    @Override
    public void initData() {

        // Fetches the stored flags; the result is applied to the switches in
        // LoadSettingTask.onSuccess.
        doWork(new LoadSettingTask());
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        chatPushSwitch = getView(R.id.chat_push_btn);
        callPushSwitch = getView(R.id.call_push_btn);

        topBar.setAttachActiviy(this);
        // Registering this activity sends both switches' toggles to onSwitchChanged, which tells
        // them apart by view id.
        chatPushSwitch.setListener(this);
        callPushSwitch.setListener(this);
    }

    @Override
    public void initWeightClick(View view) {
        super.initWeightClick(view);

    }

    // The switch state is the inverse of the push flag sent to the server
    @Override
    public void onSwitchChanged(View switchView, boolean isChecked) {

        switch (switchView.getId()){
            case R.id.call_push_btn:
                // Only the toggled switch uses isChecked; the other flag comes from that switch's
                // current state so the request carries both. Example: turning the call switch on
                // while the chat switch is off sends msgPush=true, callPush=false.
                doWork(new SaveSettingTask(!chatPushSwitch.isOn(),!isChecked));
                break;
            case R.id.chat_push_btn:
                doWork(new SaveSettingTask(!isChecked,!callPushSwitch.isOn()));
                break;
        }

    }

    public class LoadSettingTask extends BaseTask{

        @Override
        public void onFailure(Error error) throws Exception {
            ToastUtils.show(error.getMessage());
        }

        @Override
        public void onSuccess(ApiResponse apiResponse) throws Exception {
            Option option = Option.parseFromJson(apiResponse.getData());
            // A true msgPush flag from the server leaves the chat switch off.
            chatPushSwitch.setOn(!option.isMsgPush());
            callPushSwitch.setOn(!option.isCallPush());
        }

        @Override
        public Request buildRequest() throws Exception {
            // The stored user id and token select whose settings are returned.
            return OkGo.<String>get(ApiUrls.LOAD_PUSH_URL)
                    .params("userId", AppPrefs.getInstance().
                            getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken());
        }
    }

    public class SaveSettingTask extends BaseTask{

        public boolean msgPush;
        public boolean callPush;

        public SaveSettingTask(boolean msgPush, boolean callPush) {
            this.msgPush = msgPush;
            this.callPush = callPush;
        }

        @Override
        public void onFailure(Error error) throws Exception {
            ToastUtils.show(error.getMessage());
        }

        @Override
        public void onSuccess(ApiResponse apiResponse) throws Exception {

            // Re-applies the sent flags with the same negation so the switches match what was
            // saved.
            chatPushSwitch.setOn(!msgPush);
            callPushSwitch.setOn(!callPush);
        }

        @Override
        public Request buildRequest() throws Exception {
            // Both flags travel as query parameters beside the user id and token.
            return OkGo.<String>get(ApiUrls.SAVE_PUSH_URL)
                    .params("userId", AppPrefs.getInstance().
                            getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("msgPush",msgPush)
                    .params("callPush",callPush);
        }
    }
}
