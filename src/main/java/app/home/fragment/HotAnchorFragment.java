/*
 * Shows anchors from the ANCHOR_LIST endpoint in a two-column grid, loaded page by page, and opens
 * a profile screen when one is tapped. BaseFragment drives setup: init sets the layout, initWeight
 * looks up the views, and initData wires the adapter and listeners and asks for the first page.
 * The refresh and load-more listeners change the shared pageIndex and then call doWork with a new
 * AnchorPageCallback. That callback reads pageIndex when it builds its request, and on success it
 * appends the parsed anchors to the shared anchors list and hands that list to the adapter. A tap
 * sends a USER_INFO request and passes the raw response data to UserInfoActivity.
 */
package app.home.fragment;

import android.support.annotation.NonNull;

import android.content.Intent;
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
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.UserInfoActivity;
import com.fenlatix.livechat.bean.AnchorInfo;
import com.fenlatix.livechat.bean.Page;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.BaseRecycleView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged two-column anchor grid built from ANCHOR_LIST, with no header, marquee or placeholder
 * entry.
 */
public class HotAnchorFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private BaseRecycleView recyclerView;
    /**
     * The 1-based page the next AnchorPageCallback will request. The listeners set it before
     * calling doWork, and onError2 rolls it back.
     */
    private int pageIndex = 1;
    /**
     * Sent as pageSize on every page request, so each page holds at most 20 anchors.
     */
    private int pageSize = 20;
    /**
     * 0 until the first response, so load-more before then ends in the no-more toast.
     */
    private int totalPages;
    /**
     * Every anchor loaded since the last refresh, in arrival order. The adapter gets this same
     * list after each non-empty page, and ItemClickListener indexes into it.
     */
    private List<AnchorInfo> anchors = new ArrayList<>();
    private RecommendAdapter adapter;


    @Override
    public void init() {
        // The layout must contain the refreshLayout and recyclerview ids that initWeight looks up.
        setLayoutId(R.layout.fragment_recommend);
    }

    @Override
    public void initWeight() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (BaseRecycleView) findViewById(R.id.recyclerview);
    }

    @Override
    public void initWeightClick(View view) {

    }

    @Override
    public void initData() {
        // recyclerView and refreshLayout must already be assigned by initWeight when this runs.
        adapter = new RecommendAdapter(getContext());
        adapter.setListener(new ItemClickListener());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new GridDividerDecoration(20, 0, 0, 0));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshListener());
        refreshLayout.setOnLoadMoreListener(new LoadMoreListener());

        // The first page is requested here, so the grid fills without the user pulling to refresh.
        doWork(new AnchorPageCallback(), false);
    }

    /**
     * Pull-to-refresh handler. It starts the listing over from page 1.
     */
    public class RefreshListener implements OnRefreshListener {

        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // Reset and clear before the request, because onResponse appends to anchors.
            pageIndex = 1;
            anchors.clear();
            // Only recyclerView's own refresh state is finished here, before new data arrives.
            // refreshLayout is finished later, in onResponse or onError2.
            recyclerView.finishRefresh();
            doWork(new AnchorPageCallback(), false);
        }
    }

    public class LoadMoreListener implements OnLoadMoreListener {

        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            // With totalPages 3 and pageIndex 3, no request is sent and the no-more toast shows
            // instead.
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

    /**
     * Builds the anchor list request from the current pageIndex and merges the result into
     * anchors. Each load gets a new instance, and every instance shares the fragment's fields.
     */
    public class AnchorPageCallback extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            // The token and signed-in user id are read from AppPrefs each time a request is built,
            // not cached in the callback.
            return OkGo.<String>get(ApiUrls.ANCHOR_LIST)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("pageIndex", pageIndex)
                    .params("pageSize", pageSize);
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showText(error.getMessage());
            // Both finish calls run because the failed request may have come from either a refresh
            // or a load-more.
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
            // A failed load-more gives its page back, so the next load-more asks for it again.
            if (pageIndex > 1) {
                pageIndex--;
            }
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // Both indicators are marked successful whichever gesture started the request. This
            // happens before the body is parsed.
            refreshLayout.finishRefresh(true);
            refreshLayout.finishLoadMore(true);
            Page page = Page.parseFromJson(response.getData());
            // Overwritten by every page response.
            totalPages = page.getPages();
            // The page's data is serialized back to JSON and reparsed as an array, so each element
            // can go through AnchorInfo.parseFromJson.
            JsonArray data = JsonUtil.parseArray(JsonUtil.toJson(page.getData()));
            // An empty page leaves the adapter and the finish calls untouched.
            if (data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    // Example: after a refresh the list is empty, page 1 adds 20 anchors, and a
                    // load-more of page 2 adds 20 more, giving 40.
                    anchors.add(AnchorInfo.parseFromJson(data.get(i).getAsJsonObject().toString()));
                }

                // The whole accumulated list is passed on each page, not only the new entries.
                adapter.setAnchors(anchors);
                // Uses the page index reported by the server, not the local pageIndex.
                if (page.getPageIndex() == 1) {
                    recyclerView.finishRefresh();
                } else {
                    recyclerView.finishLoadMore(true);
                }
            }
        }
    }

    public class ItemClickListener implements BaseRecycleView.OnItemClickListener {

        @Override
        public void onItemClick(int position) {
            // This class adds no header, so with none, position maps straight to the anchors
            // index.
            int index = position - recyclerView.getHeaderCount();
            // The profile screen opens only after this request succeeds; nothing opens at tap
            // time.
            doWork(new UserInfoCallback(anchors.get(index).getUserId()));
        }

        @Override
        public void onItemLongClick(int position) {
        }
    }

    /**
     * Profile request for one anchor. userId is fixed at construction, so each tap gets its own
     * callback.
     */
    public class UserInfoCallback extends BaseHttpWork {
        private long userId;

        public UserInfoCallback(long userId) {
            this.userId = userId;
        }

        @Override
        public Request createRequest() throws Exception {
            // userId is the signed-in user and toUserId is the tapped anchor.
            return OkGo.<String>get(ApiUrls.USER_INFO)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId", userId);
        }

        @Override
        public void onError2(Error error) throws Exception {
            // On failure only the message is shown and no screen opens.
            ToastUtils.showText(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            Intent intent = new Intent(getContext(), UserInfoActivity.class);
            // The response data is passed on as the user extra without being parsed here.
            intent.putExtra("user", response.getData());
            startActivity(intent);
        }
    }


}
