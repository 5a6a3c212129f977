/*
 * Shows recommended anchors in a paged two-column grid under a header whose marquee scrolls horns,
 * and keeps that marquee fed by polling. Anchor pages load through AnchorPageCallback into the
 * shared anchors list. That happens from initData, from pull-to-refresh (back to page 1) and from
 * load-more (one page further while pages remain), and each response keeps a null entry at index
 * 2. Horns load through HornListCallback into horns. Each marquee flip records the shown horn's
 * createTime in lastCreateTime, and at the end of the list a delayed handler message requests
 * horns newer than it. Tapping an anchor fetches its user info and opens UserInfoActivity.
 */
package app.home.fragment;

import android.support.annotation.NonNull;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import app.adapter.RecommendAdapter;
import app.base.BaseFragment;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.ToastUtils;
import app.ui.self.GridDividerDecoration;
import app.util.JsonUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.UserInfoActivity;
import com.fenlatix.livechat.bean.AnchorInfo;
import com.fenlatix.livechat.bean.Horn;
import com.fenlatix.livechat.bean.Page;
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

import java.util.ArrayList;
import java.util.List;

public class HornRecommendFragment extends BaseFragment implements MarqueeView.MarqueeListener {
    private SmartRefreshLayout refreshLayout;
    private BaseRecycleView recyclerView;
    private MarqueeView marqueeView;
    private View headerView;
    /**
     * 1-based number of the last requested anchor page; load-more raises it before the request and
     * a failed load-more lowers it again.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Page count from the last anchor response; while it is still 0, load-more always takes the
     * no-more branch.
     */
    private int totalPages = 0;
    /**
     * Holds every loaded anchor in display order plus the null entry at index 2, and is handed to
     * the adapter after each page.
     */
    private List<AnchorInfo> anchors = new ArrayList<>();
    private RecommendAdapter adapter;
    /**
     * Starts at the current time, so the first horn request asks only for horns from now on;
     * onMarqueeFlip later moves it just past the createTime of the horn on screen.
     */
    private long lastCreateTime = System.currentTimeMillis();


    @Override
    public void init() {
        setLayoutId(R.layout.fragment_recommend);
    }

    @Override
    public void initWeight() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (BaseRecycleView) findViewById(R.id.recyclerview);
        // The marquee sits in a header row, so ItemClickListener must shift adapter positions by
        // the header count.
        headerView = inflateView(R.layout.header_horn);
        marqueeView = (MarqueeView) headerView.findViewById(R.id.marquee_view);
        marqueeView.setMarqueeListener(this);

        marqueeView.setImage(true);

        adapter = new RecommendAdapter(getContext());
        adapter.setListener(new ItemClickListener());
        adapter.setBannerPending(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new GridDividerDecoration(20, 0, 0, 1, 3));
        recyclerView.addHeaderView(headerView);
        // Marks position 2 as special, the same position AnchorPageCallback keeps free with a null
        // entry.
        List<Integer> specials = new ArrayList<>();
        specials.add(2);
        recyclerView.setSpecialItem(specials);
        refreshLayout.setOnRefreshListener(new RefreshListener());
        refreshLayout.setOnLoadMoreListener(new LoadMoreListener());
    }

    /**
     * Current marquee items, replaced as a whole on each horn response; onMarqueeFlip reads
     * positions from it.
     */
    private List<Horn> horns = new ArrayList<>();

    // Each message reloads the horn list for the marquee
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            doWork(new HornListCallback(), false);
        }
    };

    @Override
    public void onDestroy() {
        // Drops any queued horn reload so the handler starts no request after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void initData() {
        // Anchors and horns load independently; this first horn request starts the polling that
        // the handler then continues.
        doWork(new AnchorPageCallback(), false);
        doWork(new HornListCallback(), false);
    }

    @Override
    public void initWeightClick(View view) {

    }

    /**
     * Polling works through the flips: each shown horn sets the next startTime. With 3 horns,
     * flipping to position 2 stops the marquee and queues a reload in 2 s whose startTime is
     * just after horns[2]'s createTime.
     */
    @Override
    public void onMarqueeFlip(int position) {
        if (position < horns.size()) {
            // Adding 1 makes the next startTime later than the horn on screen: a horn created at
            // 1000 leads to a request with startTime 1001.
            lastCreateTime = horns.get(position).getCreateTime() + 1;
            if (position == horns.size() - 1) {
                marqueeView.stopFlipping();
                handler.sendEmptyMessageDelayed(0, 2000);
            }
        } else {
            // A position past the list, as with an empty list, also stops the marquee; clearing
            // the queue first leaves a single reload pending.
            marqueeView.stopFlipping();
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    public class RefreshListener implements OnRefreshListener {

        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // Refresh restarts at page 1 and empties the list before the request, so the response
            // rebuilds anchors instead of appending to them.
            pageIndex = 1;
            anchors.clear();
            recyclerView.finishRefresh();
            doWork(new AnchorPageCallback(), false);
            adapter.setBannerPending(true);
        }
    }

    public class LoadMoreListener implements OnLoadMoreListener {

        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            // With totalPages 3, load-more fetches pages 2 and 3; at pageIndex 3 the check 4 <= 3
            // fails and a no-more toast shows instead of a request.
            if (pageIndex + 1 <= totalPages) {
                pageIndex++;
                doWork(new AnchorPageCallback(), false);
            } else {
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                ToastUtils.showRes(R.string.none_more);
            }
        }
    }

    public class ItemClickListener implements BaseRecycleView.OnItemClickListener {

        @Override
        public void onItemClick(int position) {
            // Subtracting the header count turns an adapter position into an anchors index; with
            // one header, position 1 maps to anchors[0].
            int index = position - recyclerView.getHeaderCount();
            doWork(new UserInfoCallback(anchors.get(index).getUserId()));
        }

        @Override
        public void onItemLongClick(int position) {
        }
    }

    /**
     * Fetches the tapped anchor's profile, sending the signed-in user's token and id with the
     * target id, and opens it on success.
     */
    public class UserInfoCallback extends BaseHttpWork {
        private long userId;

        public UserInfoCallback(long userId) {
            this.userId = userId;
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<String>get(ApiUrls.USER_INFO)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId", userId);
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showText(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            Intent intent = new Intent(getContext(), UserInfoActivity.class);
            // The response data goes unchanged under the "user" extra for UserInfoActivity.
            intent.putExtra("user", response.getData());
            startActivity(intent);
        }
    }

    /**
     * Loads the page named by pageIndex and appends it to anchors; refresh, load-more and initData
     * all use it.
     */
    public class AnchorPageCallback extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<String>get(ApiUrls.RECOMMEND_ANCHOR_LIST)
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
            // Updated on every response, so the load-more bound follows the server's current page
            // count.
            totalPages = page.getPages();
            // page.getData() is turned back into JSON and reparsed to get a JsonArray of anchor
            // objects.
            JsonArray data = JsonUtil.parseArray(JsonUtil.toJson(page.getData()));
            // An empty page leaves anchors and the adapter unchanged, though the refresh layout is
            // already finished above.
            if (data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    anchors.add(AnchorInfo.parseFromJson(data.get(i).getAsJsonObject().toString()));
                }
                // A null entry at position 2 holds the place of the special item
                if (anchors.size() < 3) {
                    anchors.add(null);
                } else {
                    // A first page of 20 has anchors[2] set, so a null goes in there for 21
                    // entries; the next page appends 20 for 41, and as anchors[2] is already null
                    // no second one is added.
                    if (anchors.get(2) != null) {
                        anchors.add(2, null);
                    }
                }
                adapter.setAnchors(anchors);
                // The page number returned by the server decides whether the list view closes its
                // refresh or its load-more indicator.
                if (page.getPageIndex() == 1) {
                    recyclerView.finishRefresh();
                } else {
                    recyclerView.finishLoadMore(true);
                }
            }
        }
    }

    /**
     * Requests horns newer than lastCreateTime and puts them on the marquee; its error path and
     * its zero-or-one-horn path queue the next poll themselves.
     */
    public class HornListCallback extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<String>post(ApiUrls.HORN_LIST)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("startTime", lastCreateTime);
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showText(error.getMessage());
            // On failure polling waits 5 s instead of 2 s; clearing the queue first keeps just one
            // retry pending.
            HornRecommendFragment.this.handler.removeCallbacksAndMessages(null);
            HornRecommendFragment.this.handler.sendEmptyMessageDelayed(0, 5000);
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            JsonArray array = JsonUtil.parseArray(response.getData());
            // Old horns are replaced, not kept, so the marquee shows only this response's horns.
            horns.clear();
            for (JsonElement jsonElement : array) {
                horns.add(Horn.parseFromJson(jsonElement.toString()));
            }
            marqueeView.setItems(horns);

            // With more horns, the next reload is queued from onMarqueeFlip on the last item. A
            // single horn or an empty response queues it here instead.
            if (horns.size() <= 1) {
                HornRecommendFragment.this.handler.removeCallbacksAndMessages(null);
                HornRecommendFragment.this.handler.sendEmptyMessageDelayed(0, 2000);
            }
        }
    }


}
