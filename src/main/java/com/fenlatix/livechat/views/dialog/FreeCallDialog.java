/*
 * Runs a random free video call search in a non-cancelable dialog shown over HomeActivity. showFor
 * registers on EventBus, keeps the activity, fetches candidates and shows the dialog; the
 * candidates are repeated into a horizontal carousel that keeps scrolling by itself. Search picks
 * a random candidate, hides the controls, slows the carousel, starts a one-second countdown and
 * sends a free call request whose response sets sessionId. Video messages carrying that session id
 * either reset the search or open ILiveActivity. endCall unregisters, closes the dialog and asks
 * the server to cancel the search. showFor must run before any tap, since every path uses
 * homeActivity.
 */
package com.fenlatix.livechat.views.dialog;

import android.support.annotation.NonNull;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.activity.ILiveActivity;
import com.fenlatix.livechat.bean.FreeCall;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.bean.message.video.VideoCommand;
import com.fenlatix.livechat.views.TranslateButton;
import com.fenlatix.livechat.views.recycler.ScrollSpeedLinearLayoutManger;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;

import app.adapter.FreeCallAdapter;
import app.base.BaseHttpWork;
import app.base.EventBus;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.model.message.MessageHolder;
import app.util.JsonUtil;
import app.util.LogUtil;
import app.util.QrCodeHelper;
import app.image.ToastUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class FreeCallDialog extends Dialog implements View.OnClickListener {

    public TextView closeButton;
    public TranslateButton searchButton;
    public TextView connectingText;
    public RadioGroup radioGroup;
    public RadioButton openFaceRadio;

    public RecyclerView contentRecycler;
    public FreeCallAdapter adapter;
    public ScrollSpeedLinearLayoutManger layoutManager;

    /**
     * Candidates exactly as the list request returned them, used for the random pick. displayList
     * holds the same entries repeated to feed the carousel.
     */
    public List<FreeCall> candidates = new ArrayList<>();
    public List<FreeCall> displayList = new ArrayList<>();

    public long matchedUserId;
    /**
     * Session id from the latest search response. It filters incoming video messages and names the
     * session to cancel on timeout. It starts at 0 and is assigned only in
     * SearchCallback.onResponse.
     */
    public long sessionId;

    public HomeActivity homeActivity;
    /**
     * Ticks elapsed in the current search countdown; message 1 resets it to 0.
     */
    public int waitCount;
    @SuppressLint("HandlerLeak")
    public Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    waitCount++;
                    // The sixteenth tick ends the search. Ticks come every 1000 ms starting one
                    // second after the tap, so this is about 16 seconds without an answer; counts
                    // 1 to 15 are shown in the connecting text instead.
                    if (waitCount > 15) {
                        // The server session is cancelled only if a search response has already
                        // set a positive session id; the reset follows either way.
                        if (sessionId > 0) {
                            homeActivity.doWork(new CancelSessionCallback(), false);
                        }
                        ToastUtils.showMessage("对方忙碌中，请稍后寻找");
                        timerHandler.sendEmptyMessage(1);
                    } else {
                        connectingText.setText("寻找连接中..." + waitCount);
                        timerHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
                // Ends the search. It is used on timeout, on a request error, and on cancel,
                // reject, interrupt or start messages for the current session.
                case 1:
                    layoutManager.setFastScrollSpeed();
                    // Switches back to fast scrolling, stops the countdown and restores the
                    // controls that were hidden during the search.
                    contentRecycler.smoothScrollToPosition(1000);

                    // Removing pending 0 messages stops the countdown; without this a queued tick
                    // would keep counting after the reset.
                    timerHandler.removeMessages(0);
                    waitCount = 0;
                    connectingText.setVisibility(View.INVISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                    radioGroup.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    public FreeCallDialog(Context context) {
        super(context, R.style.freecall_dialog);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_free_video, null);
        setContentView(view);
        // Back presses and outside taps cannot close the dialog, so closing goes through endCall,
        // which also unregisters from EventBus and cancels the server search.
        setCancelable(false);
        closeButton = view.findViewById(R.id.close_btn);
        searchButton = view.findViewById(R.id.search_btn);
        connectingText = view.findViewById(R.id.connecting_txt);
        radioGroup = view.findViewById(R.id.radio);
        openFaceRadio = view.findViewById(R.id.radio_open_face);

        closeButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        contentRecycler = view.findViewById(R.id.content_layout);
        adapter = new FreeCallAdapter(getContext());
        layoutManager = new ScrollSpeedLinearLayoutManger(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        contentRecycler.setLayoutManager(layoutManager);
        contentRecycler.setAdapter(adapter);

        // Keeps the carousel moving without end. Each time scrolling settles it heads for position
        // 1000 again, and when it hits an end it jumps back to position 500 and resumes.
        contentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //停下后继续滚动
                    contentRecycler.smoothScrollToPosition(1000);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dx != 0) {
                    // canScrollHorizontally(dx) turns false once the list reaches its end in the
                    // current direction. The jump to 500 needs a display list well past 1000
                    // items, which FreeCallListCallback builds.
                    if (!recyclerView.canScrollHorizontally(dx)) {
                        recyclerView.scrollToPosition(500);
                        contentRecycler.smoothScrollToPosition(1000);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn: {
                // Stops the carousel, then ends without a call, so HomeActivity shows its free
                // call button again.
                contentRecycler.stopScroll();
                endCall(false);
                break;
            }
            case R.id.search_btn: {
                // With an empty candidate list the tap does nothing.
                if (candidates.size() > 0) {
                    // randomInRange is given 0 and size - 1, the first and last valid indexes into
                    // candidates.
                    int index = QrCodeHelper.randomInRange(0, candidates.size() - 1);
                    matchedUserId = candidates.get(index).getUserId();
                    connectingText.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.INVISIBLE);
                    radioGroup.setVisibility(View.INVISIBLE);
                    closeButton.setVisibility(View.INVISIBLE);

                    // The slow scroll speed plus the connecting text mark a search in progress;
                    // message 1 restores the fast speed.
                    layoutManager.setSlowScrollSpeed();
                    contentRecycler.smoothScrollToPosition(1000);
                    // Schedules the first countdown tick one second out; each tick schedules the
                    // next.
                    timerHandler.sendEmptyMessageDelayed(0, 1000);

                    LogUtil.logError("freecall", matchedUserId + "");
                    // Requests a type 2 call to the picked user, passing whether the open-face
                    // radio is checked; the response supplies sessionId.
                    homeActivity.doWork(new SearchCallback(matchedUserId, 2,
                            openFaceRadio.isChecked()), false);
                }
                break;
            }
        }
    }

    /**
     * Receives video messages only while registered, that is, between showFor and endCall.
     */
    @Subscribe
    public void onEvent(MessageHolder messageHolder) {
        // Messages for any session other than the current sessionId are dropped.
        if (messageHolder.getVideo().getSessionId() != sessionId) {
            // 不是自己当前正在通话的
            return;
        }
        // CALLING and FINISH_VIDEO match here but need no action.
        if (messageHolder.getVideo().getCommand() == VideoCommand.CALLING.getCommand()) {
            //对方响铃中

        } else if (messageHolder.getVideo().getCommand() == VideoCommand.CALL_CANCEL.getCommand()) {
            //对方取消

            //我被取消了
            ToastUtils.showResource(R.string.other_cancel_call);

            timerHandler.sendEmptyMessage(1);
        } else if (messageHolder.getVideo().getCommand() == VideoCommand.REJECTED.getCommand()) {
            ToastUtils.showResource(R.string.other_reject_call);

            timerHandler.sendEmptyMessage(1);

        } else if (messageHolder.getVideo().getCommand() == VideoCommand.START_VIDEO.getCommand()) {
            //正式进入通话
            Intent intent = new Intent(getContext(), ILiveActivity.class);
            // The full video message and the face choice go to ILiveActivity as the extras "call"
            // and "face".
            intent.putExtra("call", messageHolder.getVideo().toJsonString());
            intent.putExtra("face", openFaceRadio.isChecked());
            getContext().startActivity(intent);

            // The countdown is reset before endCall(true), which also hides HomeActivity's free
            // call button because a call is starting.
            timerHandler.sendEmptyMessage(1);

            endCall(true);
        } else if (messageHolder.getVideo().getCommand() == VideoCommand.FINISH_VIDEO.getCommand()) {
            //挂断,视频通话中使用
        } else if (messageHolder.getVideo().getCommand() == VideoCommand.CALL_INTERRUPT.getCommand()) {
            //通话中断
            ToastUtils.showResource(R.string.call_timeout);

            timerHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Tears the search down in a fixed order. It stops receiving events, closes the dialog, and
     * restores HomeActivity: the free call button is shown unless a video started, and the next
     * task dialog appears. Last, it tells the server to stop the search.
     */
    public void endCall(boolean videoStart) {
        EventBus.unregister(this);
        cancel();
        homeActivity.freeCallButton.setVisibility((videoStart ? View.GONE : View.VISIBLE));
        homeActivity.showNextTaskDialog(true);
        homeActivity.doWork(new CancelSearchCallback(), false);
    }

    /**
     * Registers for events before the list request starts, keeps the activity that runs every
     * request, then shows the dialog. Each call pairs with the unregister in endCall.
     */
    public void showFor(HomeActivity activity) {
        EventBus.register(this);
        this.homeActivity = activity;
        homeActivity.doWork(new FreeCallListCallback(), false);
        show();
    }

    /**
     * Search request for one candidate. An error shows the server message and resets the search
     * through message 1.
     */
    public class SearchCallback extends BaseHttpWork {
        public long toUserId;
        public int type = 1;
        public boolean withFace = false;

        public SearchCallback(long toUserId, int type, boolean withFace) {
            this.toUserId = toUserId;
            this.type = type;
            this.withFace = withFace;
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showMessage(error.getMessage());
            timerHandler.sendEmptyMessage(1);
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // The session id arrives as numeric text and is truncated after parsing as a double,
            // so "57.0" gives 57.
            sessionId = (long) Double.parseDouble(response.getData());
        }

        @Override
        public Request createRequest() throws Exception {
            // Same call URL as a direct invitation, but with free set to 1.
            return OkGo.post(
                    ApiUrls.callUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId", toUserId)
                    .params("type", type)
                    .params("free", 1);
        }
    }

    /**
     * Loads the candidates and rebuilds the carousel. Errors are ignored, which leaves both lists
     * as they were.
     */
    public class FreeCallListCallback extends BaseHttpWork {
        @Override
        public void onResponse(ApiResponse response) throws Exception {

            // Both lists are cleared before refilling, so a repeated load does not add to old
            // entries.
            JsonArray freeArray = JsonUtil.parseArray(response.getData());
            displayList.clear();
            candidates.clear();
            for (JsonElement item : freeArray) {
                candidates.add(FreeCall.parseFromJson(item.toString()));
            }

            if (candidates.size() > 0) {
                // Repeats the candidates until the display list holds at least 2000 items, enough
                // for the jumps to 500 and the scrolls to 1000. With 3 candidates, ceil(2000 / 3)
                // = 667 copies give 2001 items; with 1 candidate there are 2000. An empty response
                // skips this and leaves the carousel empty.
                int count = (int) Math.ceil(2000.0 / candidates.size());
                for (int i = 0; i < count; i++) {
                    displayList.addAll(candidates);
                }
            }

            adapter.setFreeCalls(displayList);

            adapter.notifyDataSetChanged();
            // Starting at 500 leaves room to scroll in either direction before an end is reached.
            contentRecycler.scrollToPosition(500);
            contentRecycler.smoothScrollToPosition(1000);
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.get(ApiUrls.freeCallListUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken());
        }

        @Override
        public void onError2(Error error) throws Exception {

        }
    }

    /**
     * Tells the server to stop the free call search. Every endCall sends it, and there is no
     * result handling beyond the base class's error path.
     */
    public class CancelSearchCallback extends BaseHttpWork {
        @Override
        public void onResponse(ApiResponse response) throws Exception {

        }

        @Override
        public void onError2(Error error) throws Exception {
            super.onError2(error);
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.get(ApiUrls.cancelSearchUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId());
        }
    }

    /**
     * Cancels the current session after a timeout, using sessionId as it stands when the request
     * is built.
     */
    public class CancelSessionCallback extends BaseHttpWork {
        @Override
        public void onResponse(ApiResponse response) throws Exception {

        }

        @Override
        public void onError2(Error error) throws Exception {
            super.onError2(error);
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.post(ApiUrls.cancelSessionUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("sessionId", sessionId);
        }
    }
}
