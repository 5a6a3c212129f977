/*
 * Shows the full-screen ringing screen for one voice or video call, for both the caller and the
 * callee, and drives the call until it is answered, refused, cancelled or ended. The call arrives
 * as JSON in the "call" extra. Comparing the call's sender with the logged-in user decides which
 * buttons show and which price lookup runs. Button presses post the answer or cancel requests
 * through BaseHttpWork subclasses. Call-state events from the event bus close the screen or hand
 * off to ILiveActivity. The ringtone runs only on the callee's side: it starts in onResume and
 * stops in onDestroy.
 */
package com.fenlatix.livechat.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.AnchorInfo;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.bean.message.video.CallVideoMessage;
import com.fenlatix.livechat.bean.message.video.VideoCommand;
import com.fenlatix.livechat.views.RoundLayout;
import com.fenlatix.livechat.views.TranslateButton;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;

import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.base.EventBus;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.config.EnumTypes;
import app.model.message.MessageHolder;
import app.image.AvatarLoader;
import app.image.ToastUtils;
import app.util.AlertUtil;
import app.util.LogUtil;
import app.util.TimeFormatUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.Subscribe;

/**
 * Views are bound in initWeight and used by initData and the request callbacks, so initWeight has
 * to run before initData.
 */
public class CallActivity extends BaseActivity {

    public TextView nickTxt, promptTxt;
    public RoundLayout promptLayout;
    public CircleImageView avatarImg;
    public TranslateButton rejectBtn, receiveBtn, closeBtn;
    public CallVideoMessage callMessage;
    public LinearLayout btnLayout, closeBtnLayout;

    @Override
    public void initData() {

        // Every later branch, request and the onDestroy/onResume checks read this parsed message,
        // so the "call" extra must be present and parseable.
        callMessage = CallVideoMessage.parseFromJson(getIntent().getStringExtra("call"));

        // Session type 1 is a voice call and any other value is treated as video;
        // ProfitInfoCallback uses the same test to choose between voice and video price.
        if (callMessage.getSessionType() == 1) {
            //显示语音接听
            receiveBtn.setBackgroundResource(R.mipmap.ic_recieve_vioce);
        } else {
            receiveBtn.setBackgroundResource(R.mipmap.ic_recieve_video);
        }

        // The sender being the logged-in user means this side placed the call, so it shows the
        // callee's face and name, offers only the close button, and looks up the callee's
        // per-minute price at once.
        if (callMessage.getFrom().getUserId() == AppPrefs.getInstance().getUser().getUserId()) {
            //我是主叫(去电)
            AvatarLoader.loadAvatarOrDefault(this, callMessage.getTo().getFace(), true, avatarImg);
            nickTxt.setText(callMessage.getTo().getNick());
            btnLayout.setVisibility(View.INVISIBLE);
            closeBtnLayout.setVisibility(View.VISIBLE);

            promptLayout.setVisibility(View.VISIBLE);
            // The price prompt is shown before the lookup returns; ProfitInfoCallback fills in its
            // text later.
            doWork(new ProfitInfoCallback(callMessage.getTo().getUserId()));
        } else {
            //我是被叫(来电)
            AvatarLoader.loadAvatarOrDefault(this, callMessage.getFrom().getFace(), true, avatarImg);
            // On the callee side the price prompt stays hidden until FemaleCheckCallback finds
            // that the caller is female.
            nickTxt.setText(callMessage.getFrom().getNick());
            btnLayout.setVisibility(View.VISIBLE);
            closeBtnLayout.setVisibility(View.INVISIBLE);

            promptLayout.setVisibility(View.INVISIBLE);
            doWork(new FemaleCheckCallback(callMessage.getFrom().getUserId()));
        }
    }

    @Override
    public void initWeight() {
        // Registration here pairs with the unregister in onDestroy; without it onEvent never
        // receives call-state changes and the screen could not close itself.
        EventBus.register(this);

        avatarImg = getView(R.id.call_header_img);
        nickTxt = getView(R.id.nick_txt);

        promptTxt = getView(R.id.prompt_txt);
        promptLayout = getView(R.id.prompt_layout);

        // The true argument marks these three buttons as clickable; their presses go to
        // initWeightClick.
        rejectBtn = getView(R.id.reject_btn, true);
        receiveBtn = getView(R.id.receive_btn, true);
        closeBtn = getView(R.id.close_btn, true);

        btnLayout = getView(R.id.btn_layout);
        closeBtnLayout = getView(R.id.close_btn_layout);
    }

    @Override
    public void setRootView() {
        // Lets the ringing screen appear over the lock screen before the layout is set.
        AlertUtil.showOnLockScreen(this);
        setContentView(R.layout.activity_call);
    }

    @Override
    public void initWeightClick(View view) {
        switch (view.getId()) {
            // The refusal is posted and the screen closes straight away without waiting for the
            // reply; any failure is left to the base error handling.
            case R.id.reject_btn:
                doWork(new RejectCallCallback());
                finish();
                break;
            case R.id.close_btn:
                doWork(new CancelCallCallback());
                finish();
                break;
            // Accepting does not close the screen; it stays open until a START_VIDEO event moves
            // to the call screen, or until the request fails.
            case R.id.receive_btn:
                doWork(new AcceptCallCallback());
                break;
        }
    }

    /**
     * An empty body means the back key does nothing, so the screen can only close through its
     * buttons or a call-state event.
     */
    @Override
    public void onBackPressed() {
        //返回键被重写，禁止返回

    }

    @Override
    public void onDestroy() {
        EventBus.unregister(this);
        // Only the callee starts the ringtone (see onResume), so only the callee stops it here,
        // before the activity is torn down.
        if (callMessage.getTo().getUserId() == AppPrefs.getInstance().getUser().getUserId()) {
            AlertUtil.stopAlerts();
        }
        super.onDestroy();
    }

    /**
     * 查询对方用户信息，对方为女性时显示收费提示
     */
    public class FemaleCheckCallback extends BaseHttpWork {

        /**
         * User id whose profile is fetched; on the callee path this is the caller.
         */
        public long targetUserId;

        public FemaleCheckCallback(long userId) {
            this.targetUserId = userId;
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // A response that parses to a user of any sex other than female leaves the prompt
            // hidden. The price lookup that follows uses the caller's id from the call message.
            User user = User.parseFromJson(response.getData());
            //判断对方性别是否为女性
            if (user.getSex() == EnumTypes.Gender.FEMAN.getId()) {
                promptLayout.setVisibility(View.VISIBLE);
                doWork(new ProfitInfoCallback(callMessage.getFrom().getUserId()));
            }
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<String>get(ApiUrls.userInfoUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId", targetUserId);
        }

        /**
         * An empty handler: if the profile lookup fails, the price prompt simply stays hidden.
         */
        @Override
        public void onError2(Error error) throws Exception {

        }
    }

    /**
     * 查询收费信息
     */
    public class ProfitInfoCallback extends BaseHttpWork {

        /**
         * User id whose voice and video prices are queried.
         */
        public long targetUserId;

        public ProfitInfoCallback(long userId) {
            this.targetUserId = userId;
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            LogUtil.logError("收费信息：" + response.toJsonString());
            // Empty data shows a price of 0. Otherwise the price matches the call type: for
            // session type 1 with a raw voice price of 30, the prompt is profit_minute formatted
            // with 30, and for any other type the raw video price is used.
            if (!TextUtils.isEmpty(response.getData())) {
                AnchorInfo anchorInfo = AnchorInfo.parseFromJson(response.getData());
                int charge = callMessage.getSessionType() == 1
                        ? anchorInfo.getRawVoicePrice() : anchorInfo.getRawVideoPrice();
                promptTxt.setText(TimeFormatUtil.getFormattedString(R.string.profit_minute, charge));
            } else {
                promptTxt.setText(TimeFormatUtil.getFormattedString(R.string.profit_minute, 0));
            }
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<String>get(ApiUrls.profitInfoUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("toUserId", targetUserId);
        }

        @Override
        public void onError2(Error error) throws Exception {
            // Failure only shows the server message; the prompt keeps whatever text it had before.
            ToastUtils.showToast(error.getMessage());
        }
    }

    /**
     * 拒绝视频通话
     */
    public class RejectCallCallback extends BaseHttpWork {

        @Override
        public void onResponse(ApiResponse response) throws Exception {

        }

        @Override
        public void onError2(Error error) throws Exception {
            super.onError2(error);
        }

        @Override
        public Request createRequest() throws Exception {
            // Goes to the same endpoint as accepting, and agree=2 marks a refusal.
            return OkGo.<String>post(ApiUrls.answerCallUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("sessionId", callMessage.getSessionId())
                    .params("agree", 2);
        }
    }

    /**
     * 接受视频通话
     */
    public class AcceptCallCallback extends BaseHttpWork {

        @Override
        public void onResponse(ApiResponse response) throws Exception {
        }

        @Override
        public void onError2(Error error) throws Exception {
            // A failed accept closes the screen, because nothing else would close it once the user
            // has tried to answer.
            ToastUtils.showToast(error.getMessage());
            finish();
        }

        @Override
        public Request createRequest() throws Exception {
            // agree=1 marks acceptance for this session. The actual start of the call is signalled
            // later through a START_VIDEO event, not through this response.
            return OkGo.<String>post(ApiUrls.answerCallUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("sessionId", callMessage.getSessionId())
                    .params("agree", 1);
        }
    }

    /**
     * 主叫取消通话
     */
    public class CancelCallCallback extends BaseHttpWork {

        @Override
        public void onResponse(ApiResponse response) throws Exception {

        }

        @Override
        public void onError2(Error error) throws Exception {
            super.onError2(error);
        }

        @Override
        public Request createRequest() throws Exception {
            // Only the session id is needed for the caller to withdraw the call, and the screen
            // has already closed by the time this is sent.
            return OkGo.<String>post(ApiUrls.cancelCallUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("sessionId", callMessage.getSessionId());
        }
    }


    /**
     * Each incoming message is handled by its video command. CALLING and FINISH_VIDEO are ignored,
     * and any command not listed here falls through with no effect.
     */
    @Subscribe
    public void onEvent(MessageHolder messageHolder) {
        //是否是来电状态
        if (messageHolder.getVideo().getCommand() == VideoCommand.CALLING.getCommand()) {
            return;
        }

        if (messageHolder.getVideo().getCommand() == VideoCommand.CALL_CANCEL.getCommand()) {
            //对方取消通话
            ToastUtils.showToast(R.string.other_cancel_call);
            finish();
            return;
        }

        if (messageHolder.getVideo().getCommand() == VideoCommand.REJECTED.getCommand()) {
            //对方已经挂断
            ToastUtils.showToast(R.string.other_reject_call);
            finish();
            return;
        }

        // Once the call starts, the event's own video payload, not the original call extra, is
        // passed on to ILiveActivity. The "face" flag is forwarded, defaulting to true. This
        // screen then closes so it does not stay under the call.
        if (messageHolder.getVideo().getCommand() == VideoCommand.START_VIDEO.getCommand()) {
            //开始视频
            //进入对应的音视频界面
            Intent intent = new Intent(this, ILiveActivity.class);
            intent.putExtra("call", messageHolder.getVideo().toJsonString());
            intent.putExtra("face", getIntent().getBooleanExtra("face", true));
            startActivity(intent);
            finish();
            return;
        }

        if (messageHolder.getVideo().getCommand() == VideoCommand.FINISH_VIDEO.getCommand()) {
            //结束通话
            return;
        }

        // An interrupt command ends the ringing with a timeout message and closes the screen.
        if (messageHolder.getVideo().getCommand() == VideoCommand.CALL_INTERRUPT.getCommand()) {
            //通话超时
            ToastUtils.showToast(R.string.call_timeout);
            finish();
            return;
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning from the background restarts the ringtone for the
        // callee; the caller never hears it.
        super.onResume();
        //运行提示音
        if (callMessage.getTo().getUserId() == AppPrefs.getInstance().getUser().getUserId()) {
            AlertUtil.startAlerts(this);
        }
    }
}
