/*
 * Shows a paged list of recommended users under a header whose MarqueeView scrolls short Horn
 * messages, and keeps polling the server for new messages. initWeight builds the header, adapter
 * and listeners; initData then starts the first user page and the first message request together,
 * and their responses use the views set up there. User paging works through a refresh and
 * load-more pair around the shared pageIndex, pages and users fields, and a null entry is kept in
 * users as an extra row. Message polling runs through handler: each message it handles sends a
 * HornCallback. lastCreateTime is sent as startTime, and it is moved forward by the marquee's item
 * changes and by one-item responses.
 */
package app.home.fragment;

import android.support.annotation.NonNull;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.UserInfoActivity;
import com.fenlatix.livechat.bean.Horn;
import com.fenlatix.livechat.bean.Page;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.BaseRecycleView;
import com.fenlatix.livechat.views.MarqueeView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import app.adapter.UserRecommendAdapter;
import app.base.BaseFragment;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.ToastUtils;
import app.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends BaseFragment implements MarqueeView.MarqueeListener {
    public SmartRefreshLayout refreshLayout;
    public BaseRecycleView recyclerView;
    public UserRecommendAdapter adapter;

    public int pageIndex = 1;
    public int pageSize = 20;
    public int pages = 0;
    public List<User> users = new ArrayList<>();

    public View headerView;
    public MarqueeView marqueeView;
    /**
     * The cursor starts at the moment the fragment object is created, so the first message request
     * uses that time as startTime.
     */
    public long lastCreateTime = System.currentTimeMillis();
    public List<Horn> horns = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            doWork(new HornCallback(), false);
        }
    };

    @Override
    public void onDestroy() {
        // Clearing pending messages before destruction keeps a delayed poll from sending a request
        // after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onMarqueeItemChange(int index) {
        if (index < horns.size()) {
            // The cursor follows the item on screen, so the next request starts just after that
            // item's create time.
            lastCreateTime = horns.get(index).getCreateTime() + 1;
            // Once the last message has been shown, flipping stops and a new poll is due in 2
            // seconds; earlier items only move the cursor.
            if (index == horns.size() - 1) {
                marqueeView.stopFlipping();
                handler.sendEmptyMessageDelayed(0, 2000);
            }
        } else {
            // An index past the end of horns, for example after a response replaced the list with
            // fewer items, stops flipping and replaces any pending poll with one due in 2 seconds.
            marqueeView.stopFlipping();
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    @Override
    public void onVisibilityChanged(boolean hidden) {
        // The null check is needed because marqueeView stays null until initWeight has run.
        if (marqueeView != null) {
            marqueeView.setPaused(hidden);
        }
    }

    @Override
    public void init() {
        setLayoutId(R.layout.fragment_recommend);
    }

    @Override
    public void initData() {
        doWork(new UserPageCallback(), false);
        doWork(new HornCallback(), false);
    }

    @Override
    public void initWeight() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (BaseRecycleView) findViewById(R.id.recyclerview);

        //header
        headerView = inflateView(R.layout.header_horn);
        marqueeView = headerView.findViewById(R.id.marquee_view);
        marqueeView.setMarqueeListener(this);
        marqueeView.setImage(true);

        adapter = new UserRecommendAdapter(getContext());
        adapter.setListener(new ItemClickListener());
        adapter.setBannerPending(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addHeaderView(headerView);

        // Position 2 is marked as special in the list, and UserPageCallback places its null entry
        // in users at index 2 once the list holds at least three.
        List<Integer> list = new ArrayList<>();
        list.add(2);
        recyclerView.setSpecialItem(list);

        refreshLayout.setOnRefreshListener(new RefreshListener());
        refreshLayout.setOnLoadMoreListener(new LoadMoreListener());
    }

    @Override
    public void initWeightClick(View v) {

    }

    public class ItemClickListener implements BaseRecycleView.OnItemClickListener {

        @Override
        public void onItemClick(int pos) {
            // pos counts the header rows, so the header count is taken off before indexing users.
            // For example, with one header, pos 1 maps to users[0].
            int index = pos - recyclerView.getHeaderCount();
            doWork(new UserInfoCallback(users.get(index).getUserId()));
        }

        @Override
        public void onItemLongClick(int pos) {

        }
    }

    public class RefreshListener implements OnRefreshListener {

        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            pageIndex = 1;
            users.clear();
            recyclerView.refreshComplete();
            doWork(new UserPageCallback(), false);
            adapter.setBannerPending(true);
        }
    }

    public class LoadMoreListener implements OnLoadMoreListener {

        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            // Example: with pages = 2 and pageIndex = 2 no request is sent, the indicators are
            // stopped and the no-more toast is shown.
            if ((pageIndex + 1) <= pages) {
                pageIndex++;
                doWork(new UserPageCallback(), false);
            } else {
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                ToastUtils.showRes(R.string.none_more);
            }
        }
    }

    public class UserPageCallback extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            return OkGo.get(ApiUrls.userPageUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("pageIndex", pageIndex)
                    .params("pageSize", pageSize);
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showText(error.getMessage());
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
            // A failed load-more gives its page back, so the next load-more asks for it again.
            if (pageIndex > 1) {
                pageIndex--;
            }
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            refreshLayout.finishRefresh(true);
            refreshLayout.finishLoadMore(true);

            Page page = Page.parseFromJson(response.getData());
            pages = page.getPages();
            // The page's data is turned back into JSON and parsed as an array, so each element can
            // be parsed into a User.
            JsonArray jsonArray = JsonUtil.parseArray(JsonUtil.toJson(page.getData()));
            if (jsonArray.size() > 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    users.add(User.parseFromJson(jsonArray.get(i).getAsJsonObject().toString()));
                }
                // Example: a first page of 20 users has users[2] set to a user, so a null is
                // inserted there, giving 21 entries. The next page appends 20 more and users[2] is
                // already null, so nothing is inserted. A page that leaves fewer than three
                // entries gets the null appended at the end instead.
                if (users.size() < 3) {
                    users.add(null);
                } else {
                    if (users.get(2) != null) {
                        users.add(2, null);
                    }
                }

                adapter.setUsers(users);
                // The page index echoed by the server decides whether the list gets
                // refreshComplete or loadMoreComplete. An empty page skips both, along with the
                // placeholder and adapter update.
                if (page.getPageIndex() == 1) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete(true);
                }
            }
        }
    }

    public class UserInfoCallback extends BaseHttpWork {

        public long toUserId;

        /**
         * The target id is captured per request, so each tap's callback builds its request from
         * its own user.
         */
        public UserInfoCallback(long toUserId) {
            this.toUserId = toUserId;
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.get(ApiUrls.userInfoUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId", toUserId);
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showText(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // Each successful response opens UserInfoActivity with the raw response data.
            Intent intent = new Intent(getContext(), UserInfoActivity.class);
            intent.putExtra("user", response.getData());
            startActivity(intent);
        }
    }

    public class HornCallback extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            // A POST that sends the current cursor as startTime, so each poll asks from just after
            // the last message the cursor has passed.
            return OkGo.post(ApiUrls.hornListUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("startTime", lastCreateTime);
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showText(error.getMessage());
            // A failed request replaces any pending poll with a retry after 5 seconds.
            RecommendFragment.this.handler.removeCallbacksAndMessages(null);
            RecommendFragment.this.handler.sendEmptyMessageDelayed(0, 5 * 1000);
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            JsonArray jsonArray = JsonUtil.parseArray(response.getData());
            // horns is rebuilt from each response rather than appended to, and the same list
            // object is handed to the marquee each time.
            horns.clear();
            for (JsonElement jsonElement : jsonArray) {
                horns.add(Horn.parseFromJson(jsonElement.toString()));
            }

            marqueeView.setHorns(horns);
            // Zero messages means polling again in 5 seconds. One message moves the cursor past it
            // and polls again in 2 seconds. With two or more, nothing is scheduled here; the next
            // poll comes from onMarqueeItemChange once the last one has been shown.
            if (horns.size() == 0) {
                RecommendFragment.this.handler.removeCallbacksAndMessages(null);
                RecommendFragment.this.handler.sendEmptyMessageDelayed(0, 5 * 1000);
            } else if (horns.size() == 1) {
                lastCreateTime = horns.get(0).getCreateTime() + 1;   //防止出现重复数据
                RecommendFragment.this.handler.removeCallbacksAndMessages(null);
                RecommendFragment.this.handler.sendEmptyMessageDelayed(0, 2 * 1000);
            }
        }
    }
}
