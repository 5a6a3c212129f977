/*
 * Settings screen with three switches for message notifications, call notifications and the top
 * message option, each mirroring a flag in AppPrefs. initData shows the stored values, and
 * onSwitchChanged writes the new value as soon as a switch changes, with no network request and no
 * separate save step.
 */
package com.fenlatix.livechat.activity;

import android.view.View;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.views.SwitchButton;
import com.fenlatix.livechat.views.TopBar;

import app.base.BaseActivity;
import app.config.AppPrefs;

public class NotifySettingActivity extends BaseActivity implements SwitchButton.SwitchListener {
    private TopBar topBar;
    private SwitchButton msgNotifyButton;
    private SwitchButton callNotifyButton;
    private SwitchButton topMsgButton;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_notify_setting);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void initData() {
        topBar.setAttachActiviy(this);

        msgNotifyButton.setOn(AppPrefs.getInstance().getMsgNotify());
        callNotifyButton.setOn(AppPrefs.getInstance().getCallNotify());
        topMsgButton.setOn(AppPrefs.getInstance().getTopNotify());
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        msgNotifyButton = getView(R.id.msg_notify_btn);
        callNotifyButton = getView(R.id.call_notify_btn);
        topMsgButton = getView(R.id.top_msg_btn);

        msgNotifyButton.setListener(this);
        callNotifyButton.setListener(this);
        topMsgButton.setListener(this);
    }

    @Override
    public void initWeightClick(View view) {}

    @Override
    public void onSwitchChanged(View view, boolean on) {
        // Each case stores the new state at once, so the change is kept however the screen is
        // left; views other than these three switches are ignored.
        switch (view.getId()) {
            case R.id.msg_notify_btn:
                AppPrefs.getInstance().setMsgNotify(on);
                break;

            case R.id.call_notify_btn:
                AppPrefs.getInstance().setCallNotify(on);
                break;

            case R.id.top_msg_btn:
                AppPrefs.getInstance().setTopNotify(on);
                break;
        }
    }
}
