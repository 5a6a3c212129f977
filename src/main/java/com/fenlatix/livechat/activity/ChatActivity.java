/*
 * Runs a one-to-one chat screen on a Tencent TIM ChatLayout, sending outgoing text, voice and
 * image messages through the app's own HTTP API. initWeight binds the views and registers for
 * events, then initData reads the peer from the intent through initChat, configures the input bar
 * and queries the peer's status. Images go from the gallery picker to UploadImageRequest and then
 * SendMessageRequest. Voice recordings go from ChatOperatorAdapter to UploadAudioRequest and then
 * SendMessageRequest. Avatar taps and GetUserInfoEvent fetch a profile and open UserInfoActivity.
 * The user and userId fields are shared state that the inner request classes read through the
 * activity.
 */
package com.fenlatix.livechat.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.message.chat.AudioMessage;
import com.fenlatix.livechat.bean.message.chat.ChatType;
import com.fenlatix.livechat.bean.message.chat.ImageMessage;
import com.fenlatix.livechat.views.ContinueGiftView;
import com.fenlatix.livechat.views.GiftView;
import com.fenlatix.livechat.views.LoadingProgress;
import com.fenlatix.livechat.views.RoundLayout;
import com.fenlatix.livechat.views.TopBar;
import com.fenlatix.livechat.views.TranslateButton;
import com.fenlatix.livechat.views.dialog.CallDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.tencent.qcloud.tim.uikit.event.GetUserInfoEvent;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatOperator;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.base.EventBus;
import app.config.ApiUrls;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.image.AnimationBuilder;
import app.image.DensityUtil;
import app.image.GlideImageLoader;
import app.core.lib.util.ui.StatusBarUtil;
import app.image.ToastUtils;
import app.util.LogUtil;
import app.util.NotificationUtil;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the message layout's custom draw listener, and its onDraw adds nothing to
 * custom messages.
 */
public class ChatActivity extends BaseActivity implements IOnCustomMessageDrawListener {

    public TopBar topBar;
    public ChatLayout chatLayout;
    public ImageView backButton;
    public TextView titleText;
    public RoundLayout vipLayout;
    public RoundLayout levelLayout;
    public TextView vipText;
    public TextView levelText;
    public GiftView giftView;

    /**
     * Stays 0 until initChat copies it from the intent's user, and QueryStatusRequest is built
     * with this value.
     */
    public long userId;
    /**
     * Parsed from the intent's "user" JSON. SendMessageRequest reads it when each request is
     * built, so sends built after onNewIntent go to the new peer.
     */
    public User user;
    public TranslateButton videoButton;
    public TranslateButton giftButton;
    public CallDialog callDialog;
    public ContinueGiftView continueGiftView;
    public RoundLayout thresholdLayout;
    public TextView thresholdText;

    /**
     * Built once in initData and handed to the gallery each time the picture action is tapped.
     */
    public com.yancy.gallerypick.config.GalleryConfig imagePicker;
    public final String tag = "ChatActivity";

    public ChatActivity() {
        userId=0L;
    }

    @Override
    public void initData() {
        // Must run first: it sets the userId that the status query at the end of this method
        // sends, and it needs the views bound in initWeight.
        initChat(getIntent());

        chatLayout.getMessageLayout().setOnCustomMessageDrawListener(this);
        // Text and voice from the input bar are routed to ChatOperatorAdapter, which turns them
        // into server requests.
        chatLayout.getInputLayout().setChatOperator(new ChatOperatorAdapter());

        // The built-in capture, video, file and photo actions are switched off, so the picture
        // action added below is the only way to send an image.
        chatLayout.getInputLayout().disableCaptureAction(true);
        chatLayout.getInputLayout().disableVideoRecordAction(true);
        chatLayout.getInputLayout().disableSendFileAction(true);
        chatLayout.getInputLayout().disableSendPhotoAction(true);

        // Crop is enabled and picked images are written under AppConfig.picturesDir. The provider
        // authority is the package name plus ".fileprovider", which must match a FileProvider
        // declared by the app.
        imagePicker = new com.yancy.gallerypick.config.GalleryConfig.Builder().imageLoader(new GlideImageLoader())
                .iHandlerCallBack(pickCallback)
                .provider(getPackageName() + ".fileprovider")
                .isShowCamera(true)
                .crop(true, 0.0f, 0.0f, 1000, 1000)
                .filePath(AppConfig.picturesDir).build();

        InputMoreActionUnit action = new InputMoreActionUnit();
        action.setTitleId(R.string.pic);
        action.setIconResId(R.drawable.ic_more_picture);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for storage-write and camera permissions together, because the gallery
                // shows a camera entry. The gallery opens only when all are granted, and a refusal
                // shows a toast.
                com.hjq.permissions.XXPermissions.with(ChatActivity.this)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .request(new com.hjq.permissions.OnPermission() {
                            @Override
                            public void hasPermission(List<String> permissions, boolean isAllGranted) {
                                LogUtil.onPermissionsResult(ChatActivity.this.getApplicationContext(), permissions);
                                if (isAllGranted) {
                                    com.yancy.gallerypick.config.GalleryPick.getInstance()
                                            .setGalleryConfig(imagePicker).open(ChatActivity.this);
                                }
                            }

                            @Override
                            public void noPermission(List<String> permissions, boolean isNeverAsk) {
                                ToastUtils.showToast(ChatActivity.this,R.string.prompt_reject_permission);
                            }
                        });
            }
        });
        //添加自定义的Action
        chatLayout.getInputLayout().addAction(action);


        chatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                // Taps on senders with ids 1001 through 1003 are ignored. Otherwise only a tap on
                // the left_user_icon_view starts a profile fetch.
                if(Long.parseLong(messageInfo.getFromUser())>=1001&&Long.parseLong(messageInfo.getFromUser())<=1003){
                    return;
                }
                if (view.getId() == R.id.left_user_icon_view) {
                    doWork(new FetchUserInfoRequest(Long.parseLong(messageInfo.getFromUser()) ));
                }
            }
        });
        // Asks the server about this peer, and a false answer slides the threshold banner in (see
        // QueryStatusRequest).
        doWork(new QueryStatusRequest(userId));
    }

    /**
     * These static accessors take the activity explicitly, and the inner request classes use them
     * to reach its fields.
     */
    public static com.yancy.gallerypick.config.GalleryConfig getImagePicker(ChatActivity context){
        return context.imagePicker;
    }

    public static LoadingProgress getLoadingBar(ChatActivity context){
        return context.baseLoadingBar;
    }

    public static User getUser(ChatActivity context){
        return context.user;
    }

    public static RoundLayout getThresholdLayout(ChatActivity context){
        return context.thresholdLayout;
    }

    /**
     * Only onSuccess acts on the picker result; the other callbacks just log under tag.
     */
    public com.yancy.gallerypick.inter.IHandlerCallBack pickCallback = new com.yancy.gallerypick.inter.IHandlerCallBack() {
        @Override
        public void onStart() {
            LogUtil.logError(tag, "onStart: iHandlerCallBack");
        }

        @Override
        public void onSuccess(List<String> uriList) {
            // Only the first picked path is uploaded. The loading message times out after 20000
            // ms, and the upload's response then sends the image message.
            LogUtil.logError(tag, "onSuccess: iHandlerCallBack:" + uriList.get(0));
            getLoadingBar(ChatActivity.this).showMessageWithTimeout(getResources().getString(R.string.uploading_img) , 20000);
            doWork(new UploadImageRequest(uriList.get(0)),false);
        }

        @Override
        public void onCancel() {
            LogUtil.logError(tag, "onCancel: iHandlerCallBack");
        }

        @Override
        public void onError() {
            LogUtil.logError(tag, "onError: iHandlerCallBack");
        }

        @Override
        public void onFinish() {
            LogUtil.logError(tag, "onFinish: iHandlerCallBack");
        }
    };



    @Override
    public void initWeight() {
        // Paired with the unregister at the start of onDestroy, so GetUserInfoEvent reaches
        // onEvent only while this activity is alive.
        EventBus.register(this);
        topBar = getView(R.id.topbar);
        chatLayout = getView(R.id.chat_layout);
        // The three views fetched with true are exactly the ones handled in initWeightClick.
        videoButton = getView(R.id.video_btn,true);
        backButton = getView(R.id.back,true);
        giftButton = getView(R.id.gift_btn,true);
        titleText = getView(R.id.title);
        vipLayout = getView(R.id.vip_layout);
        levelLayout = getView(R.id.level_layout);
        vipText = getView(R.id.vip_txt);
        levelText = getView(R.id.level_txt);
        giftView = getView(R.id.gift_view);


        thresholdLayout = getView(R.id.threshold_layout);
        thresholdText = getView(R.id.threshold_txt);

        continueGiftView = getView(R.id.continue_gift_layout);
        // The continuous-gift view's default Y is 340 dp, converted to pixels for the screen
        // density.
        continueGiftView.setDefaultY(DensityUtil.dp2px(this,340.0f));
        callDialog = new CallDialog(this);

        // The same pending-config rule is applied again per peer in initChat, which can also hide
        // the button for other reasons.
        if(AppPrefs.getInstance().hasPendingConfig()){
            giftButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void initWeightClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.video_btn:
                callDialog.showCall(user);
                break;
            case R.id.gift_btn:
                // Shows the gift panel and requests its list, then slides it on Y from 300 dp plus
                // AppConfig.giftOffset up to 0 over 300 ms.
                giftView.setVisibility(View.VISIBLE);
                giftView.getGiftList();
                AnimationBuilder.builder()
                        .playTogether(true,
                                AnimationBuilder.builder().objectAnimator(giftView,"Y",300,DensityUtil.dp2px(this,300.0f)+AppConfig.giftOffset,0)
                        ).start();
                break;
        }
    }

    public long getChatUserId(){
        return userId;
    }

    /**
     * Rebinds the whole screen to the peer in the intent's "user" extra. It is called from both
     * initData and onNewIntent, so everything it sets must tolerate being set again.
     */
    public void initChat(Intent intent){
        LogUtil.logError("initChat:"+intent.getStringExtra("user"));
        user = User.parseFromJson(intent.getStringExtra("user"));
        userId = user.getUserId();
        continueGiftView.setUserId(user.getUserId());
        // The conversation id given to the chat layout is the peer id as decimal text, e.g. 42
        // becomes "42".
        ChatInfo info = new ChatInfo();
        info.setChatName(user.getNick());
        info.setId(""+ user.getUserId());
        // Ids 1001 to 1003 get fixed avatar images, and any other peer uses its own face URL.
        if(user.getUserId()==1001){
            info.setFace("http://media.example/image/1599230453713161.png");
        }else if(user.getUserId()==1002){
            info.setFace("http://media.example/image/1599230553321313.png");
        }else if(user.getUserId()==1003){
            info.setFace("http://media.example/image/1599230600981670.png");
        }else{
            info.setFace(user.getFace());
        }
        giftView.bindUser(this, user);
        titleText.setText(user.getNick());
        // The VIP badge is hidden for every peer, whatever its id.
        vipLayout.setVisibility(View.GONE);
        // For example, grade 5 shows "LV 5".
        levelText.setText("LV "+ user.getGrade());
        // The same ids get no VIP, level, video or gift controls; any other user gets them back
        // (the gift button only without a pending config).
        if(user.getUserId()==1001||user.getUserId()==1002||user.getUserId()==1003){
            vipLayout.setVisibility(View.GONE);
            levelLayout.setVisibility(View.GONE);
            videoButton.setVisibility(View.GONE);
            giftButton.setVisibility(View.GONE);
        }else{
            levelLayout.setVisibility(View.VISIBLE);
            videoButton.setVisibility(View.VISIBLE);
            giftButton.setVisibility(AppPrefs.getInstance().hasPendingConfig()?View.GONE:View.VISIBLE);
        }


        topBar.setAttachActiviy(this);
        topBar.setTitleTxt(user.getNick());
        // The layout is given its defaults before setChatInfo binds it to the conversation.
        chatLayout.initDefault();

        chatLayout.setChatInfo(info);


    }

    /**
     * Receives the URL returned by the audio upload and sends a VOICE message whose JSON content
     * carries that URL and the recorded duration.
     */
    public void sendAudioMessage(String url,int duration){
        AudioMessage.Content content = new AudioMessage.Content();
        content.setDuration(duration);
        content.setVoiceUrl(url);
        doWork(new SendMessageRequest(ChatType.VOICE.getType(),content.toJsonString()),false);
    }

    /**
     * Receives the URL returned by the image upload and sends it as an IMAGE message.
     */
    public void sendImageMessage(String url){
        ImageMessage.Content content = new ImageMessage.Content();
        content.setImageUrl(url);
        doWork(new SendMessageRequest(ChatType.IMAGE.getType(),content.toJsonString()),false);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, and the chat layout leaves the conversation
        // afterwards.
        EventBus.unregister(this);
        super.onDestroy();
        chatLayout.exitChat();
        // Cleared so getChatUserId reports 0 once the chat is gone.
        userId = 0L;
    }

    @Subscribe
    public void onEvent(GetUserInfoEvent event){
        // Any GetUserInfoEvent posted while this activity is registered fetches that id's profile,
        // and UserInfoActivity opens on a matching reply.
        doWork(new FetchUserInfoRequest(event.getId()));
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Switches this instance to the peer in the new intent. The status query is not repeated
        // here; it runs only in initData.
        initChat(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The notification id is the peer id with "2" appended as decimal text, e.g. 57 gives
        // "572", which parses to 572. This clears that peer's notification whenever the chat comes
        // to the front.
        NotificationUtil.cancelNotification(this,Integer.parseInt(userId +"2"));
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_chat);
        // Keeps the soft keyboard hidden when the screen opens, and colours the status bar with
        // topbar_bg.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.topbar_bg),0);
    }

    /**
     * Left empty, so this listener adds nothing to custom messages.
     */
    @Override
    public void onDraw(ICustomMessageViewGroup viewGroup, MessageInfo messageInfo) {
    }


    /**
     * Text is sent straight away, while voice is uploaded first and sent once its URL comes back.
     */
    public class ChatOperatorAdapter extends ChatOperator{

        @Override
        public void sendText(String text) {
            sendTextMessage(text);
        }

        @Override
        public void sendAudio(String path, int time) {
            sendAudioFile(path,time);
        }
    }

    /**
     * The content is a JSON object with one "text" property, e.g. hi becomes {"text":"hi"}.
     */
    public void sendTextMessage(String text){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("text",text);
        doWork(new SendMessageRequest(ChatType.TEXT.getType(),jsonObject.toString()),false);
    }

    /**
     * The duration travels with the upload request so it can go into the voice message after the
     * URL returns.
     */
    public void sendAudioFile(String filePath,int duration){
        doWork(new UploadAudioRequest(filePath,duration),false);
    }

    /**
     * Fetches a profile for the target id, opening UserInfoActivity only when the reply is for
     * that same id.
     */
    public class FetchUserInfoRequest extends BaseHttpWork{
        public long toUserId;

        public FetchUserInfoRequest(long toUserId){
            this.toUserId = toUserId;
        }

        @Override
        public void onResponse(ApiResponse apiResponse) throws Exception {
            User user = User.parseFromJson(apiResponse.getData());
            //仅当返回的用户与请求的用户一致时才打开资料页
            if(user.getUserId()==toUserId) {
                // The raw data string, not the parsed User, is what gets passed on as the "user"
                // extra.
                Intent intent = new Intent(ChatActivity.this, UserInfoActivity.class);
                intent.putExtra("user", apiResponse.getData());
                ChatActivity.this.startActivity(intent);
            }
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }

        @Override
        public Request createRequest() throws Exception {
            // The token, the signed-in user's id and the target id are sent as query parameters.
            return OkGo.<String>get(ApiUrls.fetchUserInfoUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId", toUserId);
        }
    }

    /**
     * Sends one message with a ChatType code and a JSON content string to the current peer; a
     * successful reply needs no further handling.
     */
    public class SendMessageRequest extends BaseHttpWork{
        public int type;
        public String content;

        public SendMessageRequest(int type,String content){
            this.type = type;
            this.content = content;
        }

        @Override
        public void onResponse(ApiResponse apiResponse) throws Exception {

        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }

        @Override
        public Request createRequest() throws Exception {
            // toUserId is read from the activity's current user when this request is built, not
            // when it is constructed.
            return OkGo.<String>get(ApiUrls.sendMessageUrl)
                    .params("userId",AppPrefs.getInstance().getUser().getUserId())
                    .params("token",AppPrefs.getInstance().getToken())
                    .params("toUserId",getUser(ChatActivity.this).getUserId())
                    .params("type",type)
                    .params("content",content);
        }
    }

    /**
     * Checks a status for the given peer id and shows the threshold banner when the answer is
     * false.
     */
    public class QueryStatusRequest extends BaseHttpWork{
        public long toUserId;

        public QueryStatusRequest(long toUserId){
            this.toUserId = toUserId;
        }

        @Override
        public void onResponse(ApiResponse apiResponse) throws Exception {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
            // data, null included, shows the banner.
            if(!Boolean.parseBoolean(apiResponse.getData())){
                getThresholdLayout(ChatActivity.this).setVisibility(View.VISIBLE);
                // Read in order, the four animators hold X at AppConfig.screenWidth for 1000 ms,
                // slide 210 dp in over 300 ms, hold for 3000 ms, then slide out over 300 ms. For
                // example, on a 1080 px screen where 210 dp is 630 px, the banner rests at x =
                // 450.
                AnimationBuilder.builder()
                        .playTogether(false,
                                AnimationBuilder.builder().objectAnimator(getThresholdLayout(ChatActivity.this),"X",1000,AppConfig.screenWidth,AppConfig.screenWidth),
                                AnimationBuilder.builder().objectAnimator(getThresholdLayout(ChatActivity.this),"X",300,AppConfig.screenWidth,AppConfig.screenWidth-DensityUtil.dp2px(ChatActivity.this,210.0f)),
                                AnimationBuilder.builder().objectAnimator(getThresholdLayout(ChatActivity.this),"X",3000,AppConfig.screenWidth-DensityUtil.dp2px(ChatActivity.this,210.0f),AppConfig.screenWidth-DensityUtil.dp2px(ChatActivity.this,210.0f)),
                                AnimationBuilder.builder().objectAnimator(getThresholdLayout(ChatActivity.this),"X",300,AppConfig.screenWidth-DensityUtil.dp2px(ChatActivity.this,210.0f),AppConfig.screenWidth)
                        ).start();
            }
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<String>get(ApiUrls.queryStatusUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId", toUserId);
        }
    }

    /**
     * Posts one image file as the multipart part "file". The response data is used as the image
     * URL for sendImageMessage.
     */
    public class UploadImageRequest extends BaseHttpWork{
        public String path;

        public UploadImageRequest(String path){
            this.path = path;
        }

        @Override
        public void onResponse(ApiResponse apiResponse) throws Exception {
            LogUtil.logError("上传图片成功：" + apiResponse.getData());
            sendImageMessage(apiResponse.getData());
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }

        @Override
        public Request createRequest() throws Exception {
            LogUtil.logError("path="+path);
            List<File> files = new ArrayList<>();
            files.add(new File(path));
            // A one-element list is built only because addFileParams takes a list of files.
            return OkGo.<String>post(ApiUrls.uploadImageUrl).addFileParams("file",files);
        }
    }

    /**
     * Posts the recorded audio as the multipart part "file" and keeps the duration so the voice
     * message can carry it.
     */
    public class UploadAudioRequest extends BaseHttpWork{
        public String path;
        public int duration;

        public UploadAudioRequest(String path,int duration){
            this.path = path;
            this.duration = duration;
        }

        @Override
        public void onResponse(ApiResponse apiResponse) throws Exception {
            LogUtil.logError("上传音频成功：" + apiResponse.getData());
            // The response data is used as the voice URL, paired with the duration stored at
            // construction.
            sendAudioMessage(apiResponse.getData(),duration);
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }

        @Override
        public Request createRequest() throws Exception {
            LogUtil.logError("path="+path);
            List<File> files = new ArrayList<>();
            files.add(new File(path));
            return OkGo.<String>post(ApiUrls.uploadAudioUrl).addFileParams("file",files);
        }
    }
}
