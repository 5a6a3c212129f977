/*
 * Runs a one-to-one audio or video call screen, with chat and gifts, on top of the TRTC SDK. The
 * call description comes from the "call" intent extra and sets up the views. initData then starts
 * a five-second heartbeat, a one-second call clock, the SDK instance and the room entry, in that
 * order. SDK callbacks and EventBus events add chat and gift lines or end the call. Button tags on
 * videoBtn, micBtn and muteBtn hold the camera, microphone and remote-audio state, and the toggles
 * keep at least one of camera and microphone on. onDestroy stops the timers and releases the SDK.
 */
package com.fenlatix.livechat.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.message.chat.ChatType;
import com.fenlatix.livechat.bean.message.video.VideoCommand;
import com.fenlatix.livechat.bean.message.video.VideoMessage;
import com.fenlatix.livechat.views.ContinueGiftView;
import com.fenlatix.livechat.views.GiftView;
import com.fenlatix.livechat.views.TextMsgInputDialog;
import com.fenlatix.livechat.views.dialog.OpenFaceDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import app.adapter.ChatMessageAdapter;
import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.base.EventBus;
import app.config.ApiUrls;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.image.AnimationBuilder;
import app.image.AvatarLoader;
import app.image.DensityUtil;
import app.image.ToastUtils;
import app.util.AlertUtil;
import app.util.LogUtil;
import app.util.TimeFormatUtil;
import app.model.GiftHolder;
import app.model.message.MessageHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ILiveActivity extends BaseActivity {

    public static final String TAG = "ILiveActivity";

    /**
     * Buttons fetched with getView(id, true) are the ones dispatched in initWeightClick.
     */
    public ImageView msgBtn;
    public TextView timerTxt;
    public GiftView giftView;
    public RecyclerView msgList;

    public CircleImageView headerImg;
    public TXCloudVideoView myVideoView;

    public ImageView switchCameraBtn;
    public TRTCCloud rtcCloud;
    public RtcEventListener rtcListener;

    public Timer timer;

    public RelativeLayout videoLayout;
    public int[] layoutRules;
    public int marginRight;
    public int marginTop;
    public TXCloudVideoView otherVideoView;
    public FrameLayout myView;

    public TextView openFaceBtn;

    public TextMsgInputDialog msgInputDialog;

    public TextView nickText;

    public ImageView giftBtn;

    public ContinueGiftView continueGiftLayout; // 连续送礼界面

    /**
     * User id of the other party, taken from whichever end of the call is not the signed-in user;
     * used as toUserId when sending chat text.
     */
    public long peerUserId;

    public OpenFaceDialog openFaceDialog;

    public VideoMessage videoMessage; // 初始videoMessage状态

    public ChatMessageAdapter msgAdapter;

    public final int modeOff = 0;
    public final int modeOn = 1;

    public ImageView micBtn;
    public ImageView muteBtn;
    public ImageView videoBtn;
    public ImageView closeBtn;

    /**
     * Seconds shown in timerTxt, raised by one for each timer message handled on the main thread.
     */
    public long elapsedSeconds = 0L;

    /**
     * Backing list for msgAdapter; index 0 holds a null placeholder, and gifts and text messages
     * are appended after it.
     */
    public List<Object> messages = new ArrayList<>();

    /**
     * False while myVideoView has the full-size layout and otherVideoView the small one;
     * swapVideoViews flips it after each swap.
     */
    public boolean swapped = false;

    /**
     * Set once the SDK reports the first local video frame; the microphone cannot be turned off
     * until then.
     */
    public boolean cameraFrameReady = false;

    /**
     * Time in milliseconds of the last camera or microphone switch-on, or of initData. Turning
     * either one off is refused within 2000 ms of it.
     */
    public long lastSwitchTime = 0;

    /**
     * Receives SDK callbacks and reaches the activity through a weak reference, so most callbacks
     * do nothing once the activity is gone.
     */
    public class RtcEventListener extends TRTCCloudListener {

        public WeakReference<ILiveActivity> activityRef;

        public RtcEventListener(ILiveActivity activity) {
            activityRef = new WeakReference<ILiveActivity>(activity);
        }

        @Override
        public void onEnterRoom(long elapsed) {
            LogUtil.logError(TAG, "onEnterRoom: elapsed = " + elapsed);
            final ILiveActivity activity = activityRef.get();
            if (activity != null) {
                // A non-negative elapsed value means entry succeeded; a negative one means it
                // failed, and the screen closes.
                if (elapsed >= 0) { // 进房成功
                    ToastUtils.showToast("加入房间成功");
                } else { // 进房失败
                    ToastUtils.showToast("加入房间失败");
                    activity.finish();
                }
            }
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            LogUtil.logError(TAG, "sdk callback onError");
            final ILiveActivity activity = activityRef.get();
            if (activity != null) {
                // Every SDK error is shown to the user, but only code -3301 also closes the
                // screen.
                ToastUtils.showToast("onError: " + errMsg + "[" + errCode + "]");
                if (errCode == -3301) {
                    activity.finish();
                }
            }
        }

        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            // A null userId marks the local stream, so remote first frames leave the flag
            // unchanged.
            if (userId == null) {
                cameraFrameReady = true; // 本地画面已出首帧
            }
        }


        @Override
        public void onUserExit(String userId, int reason) {
            // The toast appears only when someone other than the signed-in user leaves, but the
            // remote views are stopped, a hang-up is posted and the screen closes on any exit.
            if (!userId.equals(AppPrefs.getInstance().getUser().getImId())) {
                ToastUtils.showToast("对方退出聊天");
            }
            ILiveActivity activity = activityRef.get();
            activity.rtcCloud.stopRemoteView(userId);
            activity.rtcCloud.stopRemoteSubStreamView(userId);

           doWork(new HangUpRequest());

            activity.finish();
        }

        @Override
        public void onUserVideoAvailable(final String userId, boolean available) {
            LogUtil.logError("有人进入房间：" + userId + " " + AppPrefs.getInstance().getUser().getImId() + " " + available);
            // Only the remote user's video matters here; the own IM id is skipped.
            if (!userId.equals(AppPrefs.getInstance().getUser().getImId())) {
                final ILiveActivity activity = activityRef.get();
                if (available) {
                    // Remote video is rendered into otherVideoView in fill mode. When it becomes
                    // unavailable, rendering stops and the last frame is cleared so no frozen
                    // picture stays.
                    activity.rtcCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                    activity.rtcCloud.startRemoteView(userId, activity.otherVideoView);
                } else {
                    activity.rtcCloud.stopRemoteView(userId);

                    activity.otherVideoView.clearLastFrame(true);
                }
            }
        }
    }

    /**
     * Requires initRtc to have run first so that rtcCloud exists. The room id is the session id
     * cast to int, and the user id and signature come from the stored user.
     */
    private void joinRoom() {
        TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams(0 /* TRTC SDKAppID */,
                AppPrefs.getInstance().getUser().getImId(),
                AppPrefs.getInstance().getUser().getUserSig(),
                (int) videoMessage.getSessionId(), "","");
        rtcCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL); // fill模式
        rtcCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);  // 竖屏模式

        // For video sessions the "face" extra, default true, decides through updateVideoButton
        // whether the local preview starts before the room is entered. Audio sessions never start
        // the camera.
        if (videoMessage.getSessionType() == 2) {
            boolean isOpenFace = getIntent().getBooleanExtra("face", true);
            updateVideoButton(isOpenFace);
        }

        // Local audio always starts, so the mic button begins in the on state, and a null micBtn
        // tag is read as on.
        rtcCloud.startLocalAudio();

        rtcCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }

    /**
     * Stops the preview, leaves the room, detaches the listener and destroys the shared SDK
     * instance. Called from onDestroy.
     */
    private void leaveRoom() {
        rtcCloud.stopLocalPreview();
        rtcCloud.exitRoom();
        rtcCloud.setListener(null);
        TRTCCloud.destroySharedInstance();
    }

    /**
     * Gets the shared SDK instance, attaches the listener and sets camera capture and encoder
     * values (resolution 112, bitrate 1200, 15 fps, resolution mode 1) before any room entry.
     */
    private void initRtc() {
        rtcListener = new RtcEventListener(this);
        rtcCloud = TRTCCloud.sharedInstance(this);
        rtcCloud.setListener(rtcListener);
        // 关闭自定义视频采集
        rtcCloud.enableCustomVideoCapture(false);
        // 设置视频编码的分辨率、帧率和码率
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = 112;
        encParam.videoBitrate = 1200;
        encParam.videoFps = 15;
        encParam.videoResolutionMode = 1;
        rtcCloud.setVideoEncoderParam(encParam);
    }

    /**
     * Widens the input dialog to the full display width and asks for the soft keyboard before
     * showing it.
     */
    private void showMsgInputDialog() {
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = msgInputDialog.getWindow().getAttributes();
        p.width = d.getWidth();
        msgInputDialog.getWindow().setAttributes(p);
        msgInputDialog.setCancelable(true);
        msgInputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        msgInputDialog.show();
    }

    @Override
    public void setRootView() {
        // Lets the call screen appear over the lock screen before the layout is set.
        AlertUtil.showOnLockScreen(this);
        setContentView(R.layout.activity_ilive);
    }

    @Override
    public void initWeight() {
        EventBus.register(this);

        // Every later step reads this parsed call: the session type, both parties and the session
        // id.
        videoMessage = VideoMessage.parseFromJson(getIntent().getStringExtra("call"));

        videoLayout = getView(R.id.video_layout);

        headerImg = getView(R.id.header_img);
        nickText = getView(R.id.nick_txt);
        otherVideoView = getView(R.id.other_video_view);
        myVideoView = getView(R.id.my_video_view);
        myView = getView(R.id.my_view);
        openFaceBtn = getView(R.id.open_face_btn, true);
        micBtn = getView(R.id.mic_btn, true);
        muteBtn = getView(R.id.mute_btn, true);
        videoBtn = getView(R.id.video_btn, true);
        switchCameraBtn = getView(R.id.switch_camaro_btn, true);
        closeBtn = getView(R.id.close_btn, true);

        giftBtn = getView(R.id.gift_btn, true);
        msgBtn = getView(R.id.msg_btn, true);
        msgList = getView(R.id.msg_list);
        giftView = getView(R.id.gift_view);

        timerTxt = getView(R.id.timer_txt);

        continueGiftLayout = getView(R.id.continue_gift_layout);
        continueGiftLayout.setDefaultY(DensityUtil.dpToPx(this, 340f));

        // The small self view is a third of the screen width less its right margin, at a 9:16
        // ratio. For example, a width of 1080 and margin 30 give 330 by 586 (5280 / 9 truncated).
        // Its margins are saved so swapVideoViews can restore them.
        final RelativeLayout.LayoutParams myViewlp = (RelativeLayout.LayoutParams) myView.getLayoutParams();
        layoutRules = myViewlp.getRules();
        marginRight = myViewlp.rightMargin;
        marginTop = myViewlp.topMargin;
        myViewlp.width = (int) (AppConfig.screenWidth / 3f - marginRight);
        myViewlp.height = myViewlp.width * 16 / 9;
        myView.setLayoutParams(myViewlp);

        // 显示消息界面
        RelativeLayout.LayoutParams msgListLp = (RelativeLayout.LayoutParams) msgList.getLayoutParams();
        // The message list takes two thirds of the width less 10 dp on each side, at a 9:16 ratio,
        // capped at half the screen height. For example, a width of 1080 with 10 dp = 30 px gives
        // 660 wide and 1173 tall, cut to 960 on a 1920-high screen.
        msgListLp.width = (int) (AppConfig.screenWidth * 2f / 3f - DensityUtil.dpToPx(this, 10f) * 2);
        msgListLp.height = msgListLp.width * 16 / 9;
        if (msgListLp.height > AppConfig.screenHeight / 2f) {
            msgListLp.height = AppConfig.screenHeight / 2;
        }
        msgList.setLayoutParams(msgListLp);

        msgInputDialog = new TextMsgInputDialog(this, R.style.InputDialog);
        msgInputDialog.setLiveActivity(this);

        messages.add(null); // 首项为空占位

        msgList.setLayoutManager(new LinearLayoutManager(this));
        msgAdapter = new ChatMessageAdapter(this);
        msgAdapter.setMessages(messages);
        msgList.setAdapter(msgAdapter);

        // Session type 1 is an audio call: the camera controls are hidden and both video views are
        // made invisible but keep their layout space.
        if (videoMessage.getSessionType() == 1) { // 音频聊天
            videoBtn.setVisibility(View.GONE);
            micBtn.setVisibility(View.GONE);
            switchCameraBtn.setVisibility(View.GONE);
            myView.setVisibility(View.INVISIBLE);
            otherVideoView.setVisibility(View.INVISIBLE);
        }

        // The peer is the "to" user when the signed-in user placed the call, else the "from" user;
        // name, avatar, gift target and peerUserId all follow that choice.
        if (videoMessage.getFrom().getUserId() == AppPrefs.getInstance().getUser().getUserId()) {
            nickText.setText(videoMessage.getTo().getNick());
            AvatarLoader.loadAvatarOrDefault(this, videoMessage.getTo().getFace(), true, headerImg);
            giftView.bindMessageUser(this, videoMessage.getTo(), videoMessage.getSessionId());

            peerUserId = videoMessage.getTo().getUserId();
            continueGiftLayout.setUserId(videoMessage.getTo().getUserId());
        } else {
            nickText.setText(videoMessage.getFrom().getNick());
            AvatarLoader.loadAvatarOrDefault(this, videoMessage.getFrom().getFace(), true, headerImg);
            giftView.bindMessageUser(this, videoMessage.getFrom(), videoMessage.getSessionId());

            peerUserId = videoMessage.getFrom().getUserId();
            continueGiftLayout.setUserId(videoMessage.getFrom().getUserId());
        }

        if (AppPrefs.getInstance().hasPendingConfig()) {
            giftBtn.setVisibility(View.GONE);
        }

        openFaceDialog = new OpenFaceDialog(this);
    }

    /**
     * One instance is reused for every heartbeat post.
     */
    public HeartbeatRequest heartbeatRequest = new HeartbeatRequest();

    @Override
    public void initWeightClick(View view) {
        switch (view.getId()) {
            case R.id.gift_btn:
                giftView.setVisibility(View.VISIBLE);
                giftView.getGiftList();
                // The gift panel slides on its Y property from 300 dp plus AppConfig.giftOffset up
                // to 0.
                AnimationBuilder.getInstance().animate(true, AnimationBuilder.getInstance().createSlideAnimation(giftView, "Y", 300, DensityUtil.dpToPx(this, 300f) + AppConfig.giftOffset, 0f)).start();
                break;

            case R.id.msg_btn:
                showMsgInputDialog();
                break;

            case R.id.close_btn:
                // The hang-up is posted before finish, and nothing waits for its result.
                doWork(new HangUpRequest());
                finish();
                break;

            case R.id.video_btn:
                if (videoMessage.getSessionType() == 2) { // 视频会话
                    // The tag was set by updateVideoButton in joinRoom. When the camera is off,
                    // the dialog is shown instead of switching it on directly.
                    if (!(boolean) videoBtn.getTag()) { // 当前视频已关闭，则提示
                        openFaceDialog.showForLive(this);
                    } else { // 已打开摄像头，则直接关闭摄像头
                        toggleCamera();
                    }
                }
                break;

            case R.id.mic_btn: // 麦克风开关
                // A null tag counts as "on" because joinRoom always starts local audio; micOn is
                // the new state after the press.
                if (micBtn.getTag() == null) {
                    micBtn.setTag(true);
                }

                boolean micOn = !(boolean) micBtn.getTag();

                if (micOn) {
                    lastSwitchTime = System.currentTimeMillis();
                    rtcCloud.startLocalAudio();
                    micBtn.setBackgroundResource(R.mipmap.ic_mic_normal);

                    ToastUtils.showToast("开启麦克风");
                } else { // 注意：关闭麦克风前须开启摄像头
                    if (videoBtn.getTag() != null && !(boolean) videoBtn.getTag()) { // 摄像头已关闭
                        ToastUtils.showToast("已关闭摄像头，不能关闭麦克风");
                        return;
                    }

                    if (!cameraFrameReady) {
                        ToastUtils.showToast("当前无法获取摄像头画面，不能关闭麦克风");
                        return;
                    }

                    // Example: with the camera turned on at t = 1000 ms, a mic-off press at t =
                    // 2500 ms is 1500 ms later, under 2000, so it is refused.
                    if (lastSwitchTime != 0 && System.currentTimeMillis() - lastSwitchTime < 2000L) {
                        ToastUtils.showToast("切换过于频繁");
                        return;
                    }

                    rtcCloud.stopLocalAudio();
                    micBtn.setBackgroundResource(R.mipmap.ic_mic_close);

                    ToastUtils.showToast("关闭麦克风");
                }
                micBtn.setTag(micOn);
                break;

            case R.id.mute_btn:
                // A null tag counts as remote audio playing, so the first press mutes.
                if (muteBtn.getTag() == null) {
                    muteBtn.setTag(true);
                }

                // The tag is true while remote audio plays. remoteAudioOn holds the new tag, so
                // true unmutes and false mutes.
                boolean remoteAudioOn = !(boolean) muteBtn.getTag();

                if (remoteAudioOn) {
                    rtcCloud.muteAllRemoteAudio(false);
                    muteBtn.setBackgroundResource(R.mipmap.ic_mute_normal);
                    ToastUtils.showToast("关闭静音");
                } else {
                    rtcCloud.muteAllRemoteAudio(true);
                    muteBtn.setBackgroundResource(R.mipmap.ic_mute_close);

                    ToastUtils.showToast("静音");
                }
                muteBtn.setTag(remoteAudioOn);
                break;

            case R.id.switch_camaro_btn: // 切换摄像头
                rtcCloud.switchCamera();
                break;

            case R.id.open_face_btn:
                openFaceDialog.showForLive(this);
                break;
        }
    }

    /**
     * Exchanges sizes between the two video views: the view being enlarged copies the other's
     * current width and height with zero margins. The other shrinks to the third-width, 9:16 size
     * with the saved margins and is brought to front so it draws over the large view.
     */
    public void swapVideoViews() {
        if (!swapped) {
            RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) myVideoView.getLayoutParams();
            RelativeLayout.LayoutParams olp = (RelativeLayout.LayoutParams) otherVideoView.getLayoutParams();
            mlp.width = olp.width;
            mlp.height = olp.height;
            mlp.rightMargin = 0;
            mlp.topMargin = 0;
            myVideoView.setLayoutParams(mlp);

            olp.width = (int) (AppConfig.screenWidth / 3f - marginRight);
            olp.height = olp.width * 16 / 9;
            olp.rightMargin = marginRight;
            olp.topMargin = marginTop;
            otherVideoView.setLayoutParams(olp);

            otherVideoView.bringToFront();
        } else {
            RelativeLayout.LayoutParams olp = (RelativeLayout.LayoutParams) otherVideoView.getLayoutParams();
            RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) myVideoView.getLayoutParams();
            olp.width = mlp.width;
            olp.height = mlp.height;
            olp.rightMargin = 0;
            olp.topMargin = 0;
            otherVideoView.setLayoutParams(olp);

            mlp.width = (int) (AppConfig.screenWidth / 3f - marginRight);
            mlp.height = mlp.width * 16 / 9;
            mlp.rightMargin = marginRight;
            mlp.topMargin = marginTop;
            myVideoView.setLayoutParams(mlp);

            myVideoView.bringToFront();
        }

        swapped = !swapped;
    }

    /**
     * Posts heartbeat message 0 and then schedules itself again 5 seconds later, so it repeats
     * until its callbacks are removed.
     */
    public Runnable heartbeatTask = new Runnable() {

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
            handler.postDelayed(heartbeatTask, 5000L);
        }
    };

    public void startHeartbeat() {
        // Removing any pending run first keeps at most one heartbeat loop queued, even when this
        // is called twice.
        stopHeartbeat();

        handler.post(heartbeatTask);
    }

    public void stopHeartbeat() {
        handler.removeCallbacks(heartbeatTask);
    }

    @Override
    public void initData() {
        // post 心跳
        startHeartbeat();

        // Starting the switch clock here means neither camera nor microphone can be turned off in
        // the first 2 seconds of the call.
        lastSwitchTime = System.currentTimeMillis();

        timer = new Timer();
        // Timer tasks run off the main thread, so each tick only sends message 1 and the handler
        // updates the text on the main thread. With a zero delay the first tick comes at once, so
        // the clock shows 1 second almost at the start.
        timer.schedule(new TimerTickTask(), 0, 1000);

        // 初始化
        initRtc();
        joinRoom();
    }

    /**
     * 0 -> 心跳
     * 1 -> 计时
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    doWork(heartbeatRequest, false);
                    break;

                case 1:
                    ++elapsedSeconds;
                    timerTxt.setText(TimeFormatUtil.formatClock(elapsedSeconds));
                    break;
            }

        }

    };

    @Override
    public void onDestroy() {
        // Removing every handler callback and message stops the heartbeat loop and any queued
        // clock ticks before the timer is cancelled and the room is left.
        EventBus.unregister(this);
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        leaveRoom();
        super.onDestroy();
    }

    public void sendTextMessage(String content) {
        // Building the body with Gson escapes quotes and control characters in the typed text.
        JsonObject message = new JsonObject();
        message.addProperty("text", content);

        doWork(new SendMessageRequest(message.toString()));
    }

    public class SendMessageRequest extends BaseHttpWork {
        public String content;

        public SendMessageRequest(String content) {
            this.content = content;
        }

        @Override
        public Request createRequest() throws Exception {
            // Posts the text as chat type 1 to the peer within this session; the input is cleared
            // only after the server accepts it.
            return OkGo.<String>post(ApiUrls.sendMessageUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("sessionId", videoMessage.getSessionId())
                    .params("toUserId", peerUserId)
                    .params("type", 1)
                    .params("content", content);
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            msgInputDialog.clearInput();
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }

    }

    public class HeartbeatRequest extends BaseHttpWork {
        @Override
        public Request createRequest() throws Exception {
            // Sends only user, token and session id. Success is ignored and errors go to the base
            // class handling.
            return OkGo.<String>post(ApiUrls.heartbeatUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("sessionId", videoMessage.getSessionId());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            super.onError2(error);
        }

    }

    public class FollowUserRequest extends BaseHttpWork {
        public long followUserId;

        public FollowUserRequest(long followUserId) {
            this.followUserId = followUserId;
        }

        @Override
        public Request createRequest() throws Exception {
            // Sends a follow for the given user id and shows the success string resource when
            // accepted.
            return OkGo.<String>post(ApiUrls.followUserUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId", followUserId);
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            ToastUtils.showToast(R.string.follow_suc);
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }

    }


    @Subscribe
    public void onEvent(GiftHolder giftHolder) {
        // A gift is kept when either its sender or its receiver is either party of this call. It
        // is appended, handed to the adapter again, and the list scrolls to the newest item.
        if (giftHolder.getGift().getFrom().getUserId() == videoMessage.getFrom().getUserId() ||
                giftHolder.getGift().getFrom().getUserId() == videoMessage.getTo().getUserId() ||
                giftHolder.getGift().getTo().getUserId() == videoMessage.getFrom().getUserId() ||
                giftHolder.getGift().getTo().getUserId() == videoMessage.getTo().getUserId()) {

            messages.add(giftHolder.getGift());
            msgAdapter.setMessages(messages);
            msgAdapter.notifyDataSetChanged();
            msgList.scrollToPosition(messages.size() - 1);
        }
    }

    @Subscribe
    public void onEvent(MessageHolder messageHolder) {
        // Only text chat messages are added to the list, and only FINISH_VIDEO acts by closing the
        // screen. The other call commands fall into empty branches and are ignored.
        if (messageHolder.getVideo().getCommand() == VideoCommand.CHAT.getCommand()) { // 聊天信息
            if (messageHolder.getText().getChatType() == ChatType.TEXT.getType()) {
                LogUtil.logError("新消息");
                messages.add(messageHolder.getText());
                msgAdapter.setMessages(messages);
                msgAdapter.notifyDataSetChanged();
                msgList.scrollToPosition(messages.size() - 1);
            }
        } else if (messageHolder.getVideo().getCommand() == VideoCommand.CALLING.getCommand()) { // 呼叫中
        } else if (messageHolder.getVideo().getCommand() == VideoCommand.CALL_CANCEL.getCommand()) { // 呼叫取消
        } else if (messageHolder.getVideo().getCommand() == VideoCommand.REJECTED.getCommand()) { // 拒绝
        } else if (messageHolder.getVideo().getCommand() == VideoCommand.START_VIDEO.getCommand()) {  // 开始视频
        } else if (messageHolder.getVideo().getCommand() == VideoCommand.FINISH_VIDEO.getCommand()) {  // 视频结束
            ToastUtils.showToast("视频通话结束");

            finish();
        } else if (messageHolder.getVideo().getCommand() == VideoCommand.CALL_INTERRUPT.getCommand()) {  // 通话中断
        }
    }

    public class HangUpRequest extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            // Both responses are ignored, so a failed hang-up is not reported and the screen
            // closes anyway.
            return OkGo.<String>post(ApiUrls.hangUpUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("sessionId", videoMessage.getSessionId());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
        }

    }

    /**
     * Brings the camera to the requested state and switches only when the current tag differs.
     * When it already matches, only the icon and the open-face button are refreshed.
     */
    public void updateVideoButton(boolean haveCamera) {
        if (videoBtn.getTag() == null) { // 未设置时视为摄像头关闭
            videoBtn.setTag(false);
        }

        if (haveCamera) {
            if (!(boolean) videoBtn.getTag()) { // 关闭, 则重新打开摄像头
                ILiveActivity.this.toggleCamera();
            } else { // 已打开，只更新界面
                videoBtn.setBackgroundResource(R.mipmap.ic_video_normal);
                openFaceBtn.setVisibility(View.GONE);
            }
        } else {
            if (!(boolean) videoBtn.getTag()) { // 已关闭，只更新界面
                videoBtn.setBackgroundResource(R.mipmap.ic_video_close);
                openFaceBtn.setVisibility(View.VISIBLE);
            } else { // 摄像头已打开, 则需要关闭
                // Going through toggleCamera means the off request can still be refused when the
                // microphone is off or the last switch was under 2 seconds ago.
                ILiveActivity.this.toggleCamera();
            }
        }
    }

    public class TimerTickTask extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }

    }

    /**
     * Needs a non-null videoBtn tag, which updateVideoButton sets. The new state is the inverse of
     * the tag, and the preview starts with the front camera into myVideoView.
     */
    public void toggleCamera() {
        boolean cameraOn = !(boolean) videoBtn.getTag();
        if (cameraOn) {
            lastSwitchTime = System.currentTimeMillis();

            ToastUtils.showToast("开启摄像头");
            videoBtn.setBackgroundResource(R.mipmap.ic_video_normal);

            rtcCloud.startLocalPreview(true, myVideoView);
        } else {
            // The camera cannot be turned off while the microphone is off, matching the mic check,
            // so the two are never both off.
            if (micBtn.getTag() != null && !(boolean) micBtn.getTag()) { // 麦克风已关闭
                ToastUtils.showToast("已关闭麦克风，不能关闭摄像头");
                return;
            }

            if (lastSwitchTime != 0 && System.currentTimeMillis() - lastSwitchTime < 2000L) {
                ToastUtils.showToast("切换过于频繁");
                return;
            }

            ToastUtils.showToast("关闭摄像头");
            videoBtn.setBackgroundResource(R.mipmap.ic_video_close);

            rtcCloud.stopLocalPreview();
        }
        // Reached only when the switch went through; the open-face button is shown exactly while
        // the camera is off.
        videoBtn.setTag(cameraOn);
        openFaceBtn.setVisibility(cameraOn ? View.GONE : View.VISIBLE);
    }

    /**
     * Left empty so the back key does not leave the call; the call ends through the close button,
     * an SDK exit or error, or a finish message.
     */
    @Override
    public void onBackPressed() {

    }

}
