/*
 * Bottom sheet that lets the user pick a call kind for another user and starts the call
 * invitation. showCall or showCallOptions stores the target User and shows the sheet. A button tap
 * hands a CallInviteCallback to the hosting BaseActivity's doWork and closes the sheet. The
 * callback posts to the call URL with free set to 0. Its response supplies the session id, which
 * goes into a CallVideoMessage with sender and receiver details, and LiveCallHelper opens the call
 * screen with it. A show method must set the target before any tap, because both the request and
 * the response read it.
 */
package com.fenlatix.livechat.views.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.bean.message.MessageUser;
import com.fenlatix.livechat.bean.message.video.CallVideoMessage;
import com.fenlatix.livechat.bean.message.video.VideoCommand;
import com.fenlatix.livechat.views.TranslateButton;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;

import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.DensityUtil;
import app.image.LiveCallHelper;
import app.image.ToastUtils;

public class CallDialog extends BottomDialog implements View.OnClickListener {
    public User user;
    public TranslateButton voiceCallButton;
    /**
     * The hosting activity that runs the call request. The constructor sets it by casting its
     * context, so the dialog has to be created with a BaseActivity or construction throws
     * ClassCastException.
     */
    public BaseActivity callback;

    public CallDialog(Context context) {
        super(context);
        callback = (BaseActivity) context;
        initView();
    }

    /**
     * Inflates the sheet, wires all four buttons to this listener, and stretches the window to the
     * full screen width, anchored at the bottom edge with no vertical offset.
     */
    public void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_call, null);
        setContentView(view);
        view.findViewById(R.id.video_call_with_face_btn)
                .setOnClickListener(this);
        view.findViewById(R.id.video_call_without_face_btn)
                .setOnClickListener(this);
        voiceCallButton = view.findViewById(R.id.voice_call_btn);
        voiceCallButton.setOnClickListener(this);
        view.findViewById(R.id.close_btn)
                .setOnClickListener(this);
        // getWindow can return null, in which case the default size and position are kept.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams =
                    window.getAttributes();
            layoutParams.width = DensityUtil.getScreenWidth(getContext());
            layoutParams.y = 0;
            window.setAttributes(layoutParams);
        }
    }

    public void showCall(User user) {
        showCallOptions(user, false);
    }

    /**
     * Records the target user for the next invitation. When hideVoiceCall is true the voice button
     * is hidden so only the two video choices remain; showCall is the same with the voice button
     * visible.
     */
    public void showCallOptions(User user, boolean hideVoiceCall) {
        this.user = user;
        voiceCallButton.setVisibility(hideVoiceCall ? View.GONE : View.VISIBLE);
        show();
    }

    /**
     * Both video buttons send call type 2 and differ only in the face flag, which is true for the
     * with-face button; the voice button sends type 1 without face. The close button matches no
     * case and only reaches the dismiss below.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_call_with_face_btn:
                //视频通话
                callback.doWork(new CallInviteCallback(2, true));
                break;
            case R.id.video_call_without_face_btn:
                callback.doWork(new CallInviteCallback(2, false));
                break;
            case R.id.voice_call_btn:
                //语音通话
                callback.doWork(new CallInviteCallback(1, false));
                break;
        }
        // Every tap closes the sheet, so a request started above completes after the dialog is
        // gone; its callback still reads the outer user field.
        dismiss();
    }

    /**
     * Request and result handling for one invitation. callType and withFace are fixed at
     * construction, while the target comes from the enclosing dialog's user field.
     */
    public class CallInviteCallback extends BaseHttpWork {
        public int callType = 1;
        public boolean withFace = false;

        public CallInviteCallback(int callType, boolean withFace) {
            this.callType = callType;
            this.withFace = withFace;
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showMessage(error.getMessage());
        }

        /**
         * Builds the outgoing call message: the sender comes from the logged-in user held in
         * AppPrefs, the receiver from the dialog's target, and the command is CALLING.
         */
        @Override
        public void onResponse(ApiResponse response) throws Exception {
            CallVideoMessage message = new CallVideoMessage();
            //发起方
            MessageUser from = new MessageUser();
            from.setBirth(AppPrefs.getInstance().getUser().getBirth());
            from.setFace(AppPrefs.getInstance().getUser().getFace());
            from.setNick(AppPrefs.getInstance().getUser().getNick());
            from.setSex(AppPrefs.getInstance().getUser().getSex());
            from.setUserId(AppPrefs.getInstance().getUser().getUserId());
            //接收方
            MessageUser to = new MessageUser();
            to.setUserId(user.getUserId());
            to.setSex(user.getSex());
            to.setNick(user.getNick());
            to.setFace(user.getFace());
            to.setBirth(user.getBirth());
            //消息内容
            message.setFrom(from);
            message.setTo(to);
            message.setCommand(VideoCommand.CALLING.getCommand());
            // The response data is parsed as a double and then truncated, so a body of "345.0"
            // gives session id 345; a non-numeric body throws NumberFormatException out of
            // onResponse.
            message.setSessionId((long) Double.parseDouble(response.getData()));
            message.setSessionType(callType);
            //呼叫人
            LiveCallHelper.getInstance().startCallActivity(context, message, withFace);
        }

        @Override
        public Request createRequest() throws Exception {
            // free is 0 for these invitations, while the random free-call search in FreeCallDialog
            // sends 1 to the same call URL.
            return OkGo.post(
                    ApiUrls.callUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId", user.getUserId())
                    .params("type", callType)
                    .params("free", 0);
        }
    }
}
