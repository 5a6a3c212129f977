/*
 * Hosts the main screen after login. Four bottom-bar buttons switch between fragments kept in a
 * map keyed by each button's view id, and the bar's icons and text colours follow the chosen tab.
 * On start it picks the first tab from a stored flag, registers the user with push, the
 * conversation kit and the IM profile, and starts three requests. Anchor state may show an
 * authentication panel, the session key is stored, and the task list is sorted and drives a chain
 * of dialogs. Bus events update the unread badge, re-login or log out.
 */
package com.fenlatix.livechat.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.AppManager;
import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.base.EventBus;
import app.config.ApiUrls;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.EnumTypes;
import app.config.ExitHelper;
import app.dialog.AuthenticationDialog;
import app.home.fragment.ConversationFragment;
import app.home.fragment.LiveTabFragment;
import app.home.fragment.LuckFragment;
import app.home.fragment.SelfFragment;
import app.image.DensityUtil;
import app.image.LiveCallHelper;
import app.image.ToastUtils;
import app.model.LogoutEvent;
import app.model.UnreadCountEvent;
import app.util.JsonUtil;
import app.util.LogUtil;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.AnchorState;
import com.fenlatix.livechat.bean.Task;
import com.fenlatix.livechat.bean.UserSigExpiredEvent;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.bean.message.video.CallVideoMessage;
import com.fenlatix.livechat.views.dialog.FreeCallDialog;
import com.fenlatix.livechat.views.dialog.SayHiDialog;
import com.fenlatix.livechat.views.dialog.ShareDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends BaseActivity {

    public final String TAG = "HomeActivity";
    public RelativeLayout messageButton, liveButton, userButton, fateButton;
    public TextView messageTxt, liveTxt, userTxt, fateTxt;
    public ImageView messageImg, liveImg, userImg, fateImg;
    public TextView unreadCountTxt;
    public int currentTabIndex;

    public FragmentManager fragmentManager;
    /**
     * A new transaction is begun for each showFragment call, because a committed transaction
     * cannot be reused.
     */
    public FragmentTransaction fragmentTransaction;
    /**
     * Keys are the bottom-bar button ids, so a clicked view's id selects its fragment directly;
     * the four fragments are created once in initData and reused.
     */
    public Map<Integer, Fragment> fragments;
    public FrameLayout contentFrame;
    public AuthenticationDialog popupPanel;
    public RelativeLayout freeCallButton;
    public FreeCallDialog freeCallDialog;
    public SayHiDialog sayHiDialog;
    public ShareDialog shareDialog;



    @Override
    public void initData() {
        fragmentManager = getSupportFragmentManager();
        fragments = new HashMap<>();
        fragments.put(R.id.fate_btn, new LuckFragment());
        fragments.put(R.id.live_btn, new LiveTabFragment());
        fragments.put(R.id.msg_btn, new ConversationFragment());
        fragments.put(R.id.user_btn, new SelfFragment());
        // When hasPendingConfig is true, the fate tab opens first and the live tab reads "love";
        // otherwise the live tab opens and reads "square". The fragment and the bar are set in
        // separate calls, so both are needed for the tab to look selected.
        if (AppPrefs.getInstance().hasPendingConfig()) {
            showFragment(R.id.fate_btn);
            updateBottomBar(R.id.fate_btn);
            liveTxt.setText(R.string.love);
        } else {
            showFragment(R.id.live_btn);
            updateBottomBar(R.id.live_btn);
            liveTxt.setText(R.string.square);
        }
        // getUser is used here and below without a null check, so a user must already be stored in
        // AppPrefs when this screen starts.
        getBaseApplication().onLogin();
        LogUtil.logError("推送alias：" + AppPrefs.getInstance().getUser().getUserIdStr());
        // The push alias is the user's id string, set with sequence 0; the logout handler removes
        // the alias with deleteAlias.
        JPushInterface.setAlias(this, 0, AppPrefs.getInstance().getUser().getUserIdStr());
        ConversationManagerKit.getInstance().setSelfId(AppPrefs.getInstance().getUser().getUserId());
        HashMap<String , Object> profilemap = new HashMap<>();
        profilemap .put("Tag_Profile_IM_Nick", AppPrefs.getInstance().getUser().getNick());//设置昵称
        profilemap.put("Tag_Profile_IM_Image", AppPrefs.getInstance().getUser().getFace());
        // Both callbacks are empty, so a failed profile update is ignored.
        TIMFriendshipManager.getInstance().modifySelfProfile(profilemap, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {}

            @Override
            public void onSuccess() {}
        });
        // The three requests start one after another, and each handles its own reply
        // independently.
        doWork(new AnchorStateCallback());
        doWork(new SessionKeyCallback());
        doWork(new TaskListCallback());
    }

    @Override
    public void initWeight() {
        // Registration is paired with the unregister in onDestroy, so the @Subscribe methods get
        // events only while this screen exists.
        EventBus.register(this);
        contentFrame = getView(R.id.content_frame);
        messageButton = getView(R.id.msg_btn, true);
        liveButton = getView(R.id.live_btn, true);
        userButton = getView(R.id.user_btn, true);
        fateButton = getView(R.id.fate_btn, true);
        messageImg = getView(R.id.message_img);
        liveImg = getView(R.id.live_img);
        userImg = getView(R.id.user_img);
        fateImg = getView(R.id.fate_img);
        freeCallButton = getView(R.id.free_call_btn, true);
        messageTxt = getView(R.id.message_txt);
        liveTxt = getView(R.id.live_txt);
        userTxt = getView(R.id.user_txt);
        fateTxt = getView(R.id.fate_txt);
        unreadCountTxt = getView(R.id.unread_count_txt);
        // The panel is built once here and reused by both branches of AnchorStateCallback; its
        // size is 280 by 370 dp converted to pixels.
        popupPanel = AuthenticationDialog.newInstance(8, 2f, true, false, false, true);
        popupPanel.setSize(DensityUtil.dpToPx(this, 280f), DensityUtil.dpToPx(this, 370f));
        freeCallDialog = new FreeCallDialog(this);
        sayHiDialog = new SayHiDialog(this);

    }

    @Override
    public void initWeightClick(View v) {
        // The free-call button opens its dialog and hides itself. Any other clicked id is treated
        // as a tab id; an id not in the map would hide every fragment and leave the bar unchanged.
        if (v.getId() == R.id.free_call_btn) {
            freeCallDialog.showFor(this);
            freeCallButton.setVisibility(View.GONE);
        } else {
            showFragment(v.getId());
            updateBottomBar(v.getId());
        }
    }

    @Override
    public void setRootView() {
        // Marks the app as logged in whenever this screen builds its layout.
        AppConfig.loggedIn = true;
        setContentView(R.layout.activity_home);
    }

    /**
     * Each case gives one tab the pressed icon and colour and the other three the normal ones; an
     * id that matches no case changes nothing.
     */
    private void updateBottomBar(int id) {
        switch (id) {
            case R.id.user_btn:
                fateImg.setImageResource(R.mipmap.ic_luck_normal);
                messageImg.setImageResource(R.mipmap.ic_message_normal);
                liveImg.setImageResource(R.mipmap.ic_live_normal);
                userImg.setImageResource(R.mipmap.ic_user_press);
                fateTxt.setTextColor(getResources().getColor(R.color.home_bottom_bar_txt_normal));
                messageTxt.setTextColor(getResources().getColor(R.color.home_bottom_bar_txt_normal));
                liveTxt.setTextColor(getResources().getColor(R.color.home_bottom_bar_txt_normal));
                userTxt.setTextColor(getResources().getColor(R.color.home_bottom_bar_txt_press));
                break;
            case R.id.msg_btn:
                fateImg.setImageResource(R.mipmap.ic_luck_normal);
                messageImg.setImageResource(R.mipmap.ic_message_press);
                liveImg.setImageResource(R.mipmap.ic_live_normal);
                userImg.setImageResource(R.mipmap.ic_user_normal);
                fateTxt.setTextColor(getResources().getColor(R.color.home_bottom_bar_txt_normal));
                messageTxt.setTextColor(getResources().getColor(R.color.home_bottom_bar_txt_press));
                liveTxt.setTextColor(getResources().getColor(R.color.home_bottom_bar_txt_normal));
                userTxt.setTextColor(getResources().getColor(R.color.home_bottom_bar_txt_normal));
                break;
            case R.id.fate_btn:
                fateImg.setImageResource(R.mipmap.ic_luck_press);
                messageImg.setImageResource(R.mipmap.ic_message_normal);
                liveImg.setImageResource(R.mipmap.ic_live_normal);
                userImg.setImageResource(R.mipmap.ic_user_normal);
                fateTxt.setTextColor(getResources().getColor(R.color.home_bottom_bar_txt_press));
                messageTxt.setTextColor(getResources().getColor(R.color.home_bottom_bar_txt_normal));
                liveTxt.setTextColor(getResources().getColor(R.color.home_bottom_bar_txt_normal));
                userTxt.setTextColor(getResources().getColor(R.color.home_bottom_bar_txt_normal));
                break;
            case R.id.live_btn:
                fateImg.setImageResource(R.mipmap.ic_luck_normal);
                messageImg.setImageResource(R.mipmap.ic_message_normal);
                liveImg.setImageResource(R.mipmap.ic_live_press);
                userImg.setImageResource(R.mipmap.ic_user_normal);
                fateTxt.setTextColor(getResources().getColor(R.color.home_bottom_bar_txt_normal));
                messageTxt.setTextColor(getResources().getColor(R.color.home_bottom_bar_txt_normal));
                liveTxt.setTextColor(getResources().getColor(R.color.home_bottom_bar_txt_press));
                userTxt.setTextColor(getResources().getColor(R.color.home_bottom_bar_txt_normal));
                break;
        }
    }

    /**
     * All four fragments are handled in one transaction. The chosen one is added to content_frame
     * on first use and shown, and the rest are hidden rather than removed, so switching back does
     * not recreate them. getKey is unboxed for the comparison, so ids compare by value.
     */
    private void showFragment(int id) {
        fragmentTransaction = fragmentManager.beginTransaction();
        for (Map.Entry<Integer, Fragment> entry : fragments.entrySet()) {
            if (entry.getKey() == id) {
                if (!entry.getValue().isAdded()) {
                    fragmentTransaction.add(R.id.content_frame, entry.getValue());
                }
                fragmentTransaction.show(entry.getValue());
            } else {
                fragmentTransaction.hide(entry.getValue());
            }
        }
        fragmentTransaction.commit();
    }

    /**
     * Pending dialog tasks, ordered by descending seq once TaskListCallback sorts them; index 0 is
     * the task currently being shown.
     */
    public List<Task> tasks = new ArrayList<>();

    /**
     * Requests a waiting call message; when the reply carries data, the call screen is started for
     * it.
     */
    public void fetchCallMessage() {
        doWork(new CallMessageCallback());
    }

    public class CallMessageCallback extends BaseHttpWork {

        @Override
        public void onError2(Error error) throws Exception {

        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // Empty data means no call is waiting, and nothing happens; errors are ignored as
            // well.
            if (!TextUtils.isEmpty(response.getData())) {
                CallVideoMessage message = CallVideoMessage.parseFromJson(response.getData());
                LiveCallHelper.getInstance().startCallActivity(HomeActivity.this, message);
            }
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<ApiResponse>get(ApiUrls.callMessageUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId());
        }
    }

    /**
     * Only the head task is looked at. With stripBefore, the task just shown is dropped first. A
     * type-1 task with taskId 1 opens the say-hi dialog unless the user has already said hi today,
     * and any other type with taskId 1 opens the free-call dialog and hides its button.
     */
    public void showNextTaskDialog(boolean stripBefore) {
        // 清除当前Dialog显示记录
        if (stripBefore && tasks.size() > 0) {
            tasks.remove(0);
        }
        // A head task that matches neither case shows nothing and stays at index 0, so later tasks
        // wait until something calls this method with stripBefore true.
        if (tasks.size() > 0) {
            if (tasks.get(0).getType() == 1) {
                if (tasks.get(0).getTaskId() == 1) {
                    if (!AppPrefs.getInstance().isSayHiToday()) {
                        sayHiDialog.openFor(this);
                    }
                }
            } else {
                if (tasks.get(0).getTaskId() == 1) {
                    freeCallDialog.showFor(this);
                    freeCallButton.setVisibility(View.GONE);
                }
            }
        }
    }

    public class TaskListCallback extends BaseHttpWork {

        @Override
        public void onError2(Error error) throws Exception {}

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            LogUtil.logError("弹窗任务列表:" + response.toJsonString());
            // The list is cleared first, so a repeated response replaces the tasks instead of
            // adding to them.
            tasks.clear();
            JsonArray array = JsonUtil.parseArray(response.getData());
            for (JsonElement element : array) {
                tasks.add(Task.parseFromJson(element.toString()));
            }

            // 对任务进行排序
            for (int i = 0 ;  i < tasks.size(); i ++) {
                for (int j = 0 ; j < tasks.size() - 1 - i; j ++) {
                    // This is a bubble sort into descending seq: an earlier task with a smaller
                    // seq swaps with the next, so seqs 1, 3, 2 become 3, 2, 1. Because the test is
                    // strict, tasks with equal seq keep their order.
                    if (tasks.get(j).getSeq() < tasks.get(j + 1).getSeq()) {
                        Task tmp = tasks.get(j);
                        tasks.set(j, tasks.get(j + 1));
                        tasks.set(j + 1, tmp);
                    }
                }
            }
            // false keeps the head task, so the task with the highest seq is tried first.
            showNextTaskDialog(false);
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<ApiResponse>get(ApiUrls.taskListUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId());
        }
    }

    /**
     * Sums the unread counts of every IM conversation, fetching the list again on each pass; two
     * conversations with 2 and 3 unread show 5. At zero the badge is hidden, but its text is still
     * set.
     */
    public void updateUnreadCount() {
        int totalUnread = 0;
        for (int i = 0; i < TIMManager.getInstance().getConversationList().size(); i ++) {
            totalUnread += TIMManager.getInstance().getConversationList().get(i).getUnreadMessageNum();
        }
        unreadCountTxt.setVisibility(totalUnread > 0 ? View.VISIBLE : View.GONE);
        unreadCountTxt.setText(totalUnread + "");
    }

    @Override
    public void onBackPressed() {
        ExitHelper.handleBackPress(this, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(UserSigExpiredEvent event) {
        // An expired user signature triggers the base class's automatic login.
        baseAutoLogin();
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(LogoutEvent event) {
        // Clears the push alias, the app's login state and the stored user, then opens the
        // login-type screen with a logout flag. It is started before finishExceptClass, so it is
        // the one activity class left open.
        JPushInterface.deleteAlias(this, 0);
        getBaseApplication().onLogout();
        AppPrefs.getInstance().setUser(null);
        Intent intent = new Intent(this, LoginTypeActivity.class);
        intent.putExtra("logout", true);
        startActivity(intent);
        AppManager.getInstance().finishExceptClass(LoginTypeActivity.class);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(UnreadCountEvent event) {
        updateUnreadCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounting on every resume keeps the badge current when the screen comes back to the
        // front, not only when an UnreadCountEvent arrives.
        updateUnreadCount();
    }

    public class SessionKeyCallback extends BaseHttpWork {

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // The raw data string is stored as the session key; on error only a toast is shown,
            // and no key is stored.
            AppPrefs.getInstance().setSessionKey(response.getData());
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<ApiResponse>get(ApiUrls.sessionKeyUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId());
        }
    }

    public class AnchorStateCallback extends BaseHttpWork {

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // With empty data this user has no anchor state, so one kept from an earlier account is
            // dropped. Only unverified female users get the panel then, with no anchor state set on it.
            if (TextUtils.isEmpty(response.getData())) {
                AppPrefs.getInstance().setAnchorState(null);
                popupPanel.setAnchorState(null);
                if (AppPrefs.getInstance().getUser().getSex() == EnumTypes.Gender.FEMAN.getId()
                        && AppPrefs.getInstance().getUser().getAuth() == EnumTypes.AuthStatus.NOT_AUTH.getId()) {
                    // 未认证的女性用户，弹出弹窗
                    popupPanel.show(getSupportFragmentManager(), "auth");
                }
                return;
            }
            // With data present, the parsed state is stored, and the panel is shown, carrying that
            // state, only when the state is 2; any other state shows nothing.
            AnchorState anchorState = AnchorState.parseFromJson(response.getData());
            AppPrefs.getInstance().setAnchorState(anchorState);
            if (anchorState.getState() == 2) {
                popupPanel.setAnchorState(anchorState);
                popupPanel.show(getSupportFragmentManager(), "auth");
            }
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<ApiResponse>get(ApiUrls.anchorStateUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken());
        }
    }
}
