/*
 * Shows anchors in a two-column grid with pull-to-refresh and page-by-page loading, and opens a
 * user's profile when a cell is tapped. Paging state lives in pageIndex and totalPages. A refresh
 * resets to page 1 and clears the list, and a load-more advances one page. AnchorListCallback
 * appends each page it receives and records the server's page count. A tap first fetches that
 * user's details through UserInfoCallback, and only a successful reply starts UserInfoActivity
 * with the raw response data.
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

import java.util.ArrayList;
import java.util.List;

public class RecommendFragment2 extends BaseFragment {

    private SmartRefreshLayout refreshLayout;

    private BaseRecycleView recyclerView;
    private RecommendAdapter adapter;

    /**
     * 1-based number of the page to request next. totalPages stays 0 until the first response, so
     * every load-more before then is refused.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private int totalPages = 0;

    /**
     * Every loaded page, kept in order; it is cleared only on refresh and is also the list that
     * tapped positions index into.
     */
    private List<AnchorInfo> anchors = new ArrayList<>();


    @Override
    public void initData() {
        adapter = new RecommendAdapter(getContext());
        adapter.setListener(new ItemClickListener());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new GridDividerDecoration(20, 0, 0, 0));
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new RefreshListener());
        refreshLayout.setOnLoadMoreListener(new LoadMoreListener());

        // The first page is requested as soon as the grid is set up.
        doWork(new AnchorListCallback(), false);
    }

    @Override
    public void initWeight() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (BaseRecycleView) findViewById(R.id.recyclerview);
    }

    @Override
    public void init() {
        setLayoutId(R.layout.fragment_recommend);
    }

    @Override
    public void initWeightClick(View v) {

    }

    class RefreshListener implements com.scwang.smartrefresh.layout.listener.OnRefreshListener {

        @Override
        public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
            // Reset before the request because createRequest reads pageIndex; clearing the list
            // here keeps the new first page from being appended to old rows.
            pageIndex = 1;
            anchors.clear();
            recyclerView.refreshComplete();
            doWork(new AnchorListCallback(), false);
        }
    }

    class LoadMoreListener implements com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {

        @Override
        public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
            // Stops once the next page would pass the server's count: with totalPages 3 and
            // pageIndex 3, 4 > 3 ends the load with the none-more message.
            if (pageIndex + 1 > totalPages) {
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                ToastUtils.showToast(R.string.none_more);
            } else {
                // Incremented before the request because createRequest reads pageIndex when the
                // request is built.
                pageIndex++;
                doWork(new AnchorListCallback(), false);
            }
        }
    }

    class ItemClickListener implements BaseRecycleView.OnItemClickListener {

        @Override
        public void onItemClick(int position) {
            // Adapter positions count header rows, so the header count is taken off before
            // indexing anchors: with one header, position 3 maps to anchors[2].
            int pos = position - recyclerView.getHeaderCount();
            doWork(new UserInfoCallback(anchors.get(pos).getUserId()));
        }

        @Override
        public void onItemLongClick(int position) {

        }
    }

    class AnchorListCallback extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            // Sends the session token and the signed-in user's id, plus the current pageIndex and
            // pageSize.
            return OkGo.get(ApiUrls.anchorListUrl).params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("pageIndex", pageIndex)
                    .params("pageSize", pageSize);
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showError(error.getMessage());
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
            // The page count is replaced on every response, so later load-more checks use the
            // latest value.
            totalPages = page.getPages();

            JsonArray array = JsonUtil.parseArray(JsonUtil.toJson(page.getData()));
            // An empty page updates neither the adapter nor the list's completion state.
            if (array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    AnchorInfo anchor = AnchorInfo.parseFromJson(array.get(i).getAsJsonObject().toString());
                    anchors.add(anchor);
                }
                // The whole accumulated list is handed to the adapter each time, not just the new
                // page.
                adapter.setAnchors(anchors);
                // The page number in the server's reply, not the local pageIndex, decides which
                // completion call the list gets.
                if (page.getPageIndex() == 1) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete(true);
                }
            }
        }
    }

    /**
     * Fetches one user's details. On success it opens UserInfoActivity with the response data
     * string as the "user" extra.
     */
    class UserInfoCallback extends BaseHttpWork {

        private long targetUserId;

        public UserInfoCallback(long userId) {
            targetUserId = userId;
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.get(ApiUrls.userInfoUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId", targetUserId);
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showError(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            Intent intent = new Intent(getContext(), UserInfoActivity.class);
            intent.putExtra("user", response.getData());
            startActivity(intent);
        }
    }
}
