/*
 * Shows the chat conversation list and routes taps on it to the chat, profile or other screens.
 * initWeight registers for events, finds the views and builds the default list. initData attaches
 * the top bar and list listeners to those views, so it needs initWeight to have run first. Item
 * and header taps parse the peer id out of the conversation id into the shared currentUserId, and
 * ChatOpenCallback fetches that user's profile before opening ChatActivity or UserInfoActivity. A
 * ConversationsDeletedEvent either reloads the list at once or sets defaultPending, so the list is
 * rebuilt the next time the fragment is shown.
 */
package app.home.fragment;

import android.content.Intent;
import android.view.View;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.ChatActivity;
import com.fenlatix.livechat.activity.LookActivity;
import com.fenlatix.livechat.activity.UserInfoActivity;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.TopBar;
import com.fenlatix.livechat.views.dialog.ConversationOperateDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.event.GetUsersProfileEvent;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import app.base.BaseFragment;
import app.base.BaseHttpWork;
import app.base.EventBus;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.ToastUtils;
import app.model.ConversationsDeletedEvent;

import org.greenrobot.eventbus.Subscribe;

public class ConversationFragment extends BaseFragment implements TopBar.TopBarListener {
    public ConversationLayout conversationLayout;
    public TopBar topBar;
    /**
     * Opened by the top bar's right button with 1 and an empty string, and by a row long-press
     * with 2 and that conversation's id.
     */
    public ConversationOperateDialog operateDialog;
    /**
     * True when the list needs initDefault the next time it is shown. initWeight clears it after
     * its own initDefault, and a deferred ConversationsDeletedEvent sets it again.
     */
    public boolean defaultPending = true;

    /**
     * Registered for events in initWeight, once its views exist; unregistered in onDestroyView.
     */
    @Override
    public void onDestroyView() {
        EventBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void init() {
        setLayoutId(R.layout.fragment_conversation);

    }

    @Override
    public void onRightClick() {
        operateDialog.showOptions(1, "");
    }

    @Override
    public void onLeftClick() {

    }

    @Subscribe
    public void onEvent(ConversationsDeletedEvent event) {
        // With reloadNow the list reloads at once. Otherwise the rebuild waits for
        // onHiddenChanged, when the fragment is next shown.
        if (event.isReloadNow()) {
            conversationLayout.loadConversaions();
        } else {
            defaultPending = true;
        }

    }

    @Override
    public void initData() {
        topBar.setTopbarButtonOnClickListener(this);
        conversationLayout
                .getConversationList().setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo conversation) {
                //开始聊天界面

                currentUserId = Long.parseLong(conversation.getId().substring(conversation.getId().indexOf("_") + 1));

                // currentUserId is whatever follows the first '_' in the conversation id, so
                // "x_20345" gives 20345. An id with no '_' is parsed whole, and a non-numeric tail
                // makes Long.parseLong throw. Id 1001 gets a User built locally with no profile
                // request, 1003 goes to LookActivity, and every other id fetches the profile with
                // ChatOpenCallback(true).
                if (currentUserId == 1001) {
                    //系统消息
                    User user = new User();
                    user.setUserId(currentUserId);
                    user.setNick("官方消息");
                    Intent intent = new Intent(getActivityContext(), ChatActivity.class);
                    intent.putExtra("user", user.toJsonString());
                    openActivity(intent);
                } else if (currentUserId == 1003) {
                    //打开 LookActivity 并把该会话标为已读
                    Intent intent = new Intent(getActivityContext(), LookActivity.class);
                    openActivity(intent);
                    // Marks the conversation as read up to its last message. Both callbacks are
                    // empty, so the outcome of this call changes nothing here.
                    TIMConversation timConversation = TIMManager.getInstance().getConversation(
                            TIMConversationType.C2C,
                            conversation.getId());
                    if (timConversation != null) {
                        timConversation.setReadMessage(timConversation.getLastMsg(), new TIMCallBack() {
                            @Override
                            public void onError(int i, String s) {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
                    }


                } else {
                    //查询用户资料后开聊
                    doWork(new ChatOpenCallback(true));
                }
            }
        });
        conversationLayout.getConversationList().setOnItemLongClickListener(new ConversationListLayout.OnItemLongClickListener() {
            @Override
            public void OnItemLongClick(View view, int position, ConversationInfo conversation) {
                // Passes the full conversation id, not the parsed user id.
                operateDialog.showOptions(2, conversation.getId());
            }
        });
        conversationLayout.getConversationList().setOnItemHeaderClickListener(new ConversationListLayout.OnItemHeaderClickListener() {
            @Override
            public void onItemHeaderClick(View view, int position, ConversationInfo conversation) {
                //打开用户资料界面

                currentUserId = Long.parseLong(conversation.getId().substring(conversation.getId().indexOf("_") + 1));

                // Ids below 10000, including 1001 and 1003, open no profile. Higher ids fetch the
                // profile with ChatOpenCallback(false), which leads to UserInfoActivity.
                if (currentUserId < 10000) {
                    return;
                }
                doWork(new ChatOpenCallback(false));
            }
        });
    }

    @Override
    public void initWeight() {
        EventBus.register(this);
        topBar = findViewById(R.id.topbar);


        conversationLayout = findViewById(R.id.conversation_layout);
        conversationLayout.initDefault();
        // The list was just built, so clearing the flag stops onHiddenChanged from building it a
        // second time.
        defaultPending = false;

        operateDialog = new ConversationOperateDialog(getActivityContext());
    }


    @Subscribe
    public void onEvent(GetUsersProfileEvent profileEvent) {
        // Any GetUsersProfileEvent reloads the whole list.
        conversationLayout.loadConversaions();

    }

    @Override
    public void initWeightClick(View view) {

    }

    /**
     * Written by both click listeners and read later by ChatOpenCallback, so the latest tap
     * decides both the request target and which response is accepted.
     */
    public long currentUserId;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilds only when the fragment becomes visible while a rebuild is pending; hiding the
        // fragment does nothing.
        if (!hidden && defaultPending) {
            conversationLayout.initDefault();
            defaultPending = false;
        }

    }



    /**
     * Fetches the profile of currentUserId. open1v1 chooses the chat screen (true, from item taps)
     * or the profile screen (false, from header taps).
     */
    public class ChatOpenCallback extends BaseHttpWork {

        public boolean open1v1;

        public ChatOpenCallback(boolean open1v1) {
            this.open1v1 = open1v1;
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.show(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            User user = User.parseFromJson(response.getData());

            // Opens nothing unless the returned user still matches currentUserId, so the response
            // to an earlier tap that a later tap has replaced is dropped.
            if (user.getUserId() == currentUserId) {

                Intent intent;
                if (open1v1) {

                    intent = new Intent(getActivityContext(), ChatActivity.class);
                } else {
                    intent = new Intent(getActivityContext(), UserInfoActivity.class);
                }
                // Forwards the raw response JSON as the user extra instead of re-serializing the
                // parsed User.
                intent.putExtra("user", response.getData());
                openActivity(intent);

            }
        }

        @Override
        public Request createRequest() throws Exception {
            // Sends the stored token, the logged-in user's id and the target id as query
            // parameters.
            return OkGo.<ApiResponse>get(ApiUrls.userInfoUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId", currentUserId);
        }
    }
}
