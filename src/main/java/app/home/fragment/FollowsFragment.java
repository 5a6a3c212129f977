/*
 * Shows one user's follow list in a pull-to-refresh list, page by page, and opens a profile when a
 * row is tapped. initData reads the target user id from the host activity's intent, wires up the
 * adapter and both refresh listeners, then asks for page 1. Each PageCallback response appends its
 * users to the shared users list and hands the whole list to the adapter. The listeners and the
 * callback share pageIndex and pages: refresh resets the index, load-more advances it only while
 * the server's page count allows, and a failed load-more steps it back.
 */
package app.home.fragment;

import android.support.annotation.NonNull;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.google.gson.JsonArray;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.FansAndFollowsActivity;
import com.fenlatix.livechat.activity.UserInfoActivity;
import com.fenlatix.livechat.bean.Page;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.BaseRecycleView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import app.adapter.UserLookAdapter;
import app.base.BaseFragment;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.ToastUtils;
import app.ui.self.GridDividerDecoration;
import app.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class FollowsFragment extends BaseFragment {
    public SmartRefreshLayout refreshLayout;
    public BaseRecycleView recyclerView;
    public UserLookAdapter adapter;

    /**
     * pageIndex is the 1-based page last asked for. pages is the page count from the latest
     * response and stays 0 until one arrives, so a load-more before the first response only stops
     * its indicators.
     */
    public int pageIndex = 1;
    public int pageSize = 100;
    public int pages = 0;
    public long toUserId;
    public List<User> users = new ArrayList<>();

    public long selectedUserId;    //当前查看的用户

    @Override
    public void init() {
        setLayoutId(R.layout.fragment_recommend);
    }

    @Override
    public void initWeight() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (BaseRecycleView) findViewById(R.id.recyclerview);
    }

    @Override
    public void initData() {
        // A missing extra gives 0, which is then sent as toUserId in every page request.
        toUserId = getBaseActivity().getIntent().getLongExtra("toUserId", 0);

        adapter = new UserLookAdapter(getContext());
        adapter.setListener(new ItemClickListener());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new GridDividerDecoration(10, 0, 0, 0));
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new FollowsRefreshListener());
        refreshLayout.setOnLoadMoreListener(new FollowsLoadMoreListener());

        doWork(new PageCallback(), false);
    }

    @Override
    public void initWeightClick(View v) {

    }

    public class FollowsRefreshListener implements OnRefreshListener {

        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // Refresh restarts at page 1 with an empty list, so later pages append to a fresh
            // list. The list is told at once, so no cleared row stays on screen.
            pageIndex = 1;
            users.clear();
            recyclerView.refreshComplete();
            doWork(new PageCallback(), false);
        }
    }

    public class FollowsLoadMoreListener implements OnLoadMoreListener {

        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            // Example: with pages = 3 and pageIndex = 3 the check is 4 <= 3, which fails. No
            // request is sent; both indicators are stopped and a toast says there is no more.
            if ((pageIndex + 1) <= pages) {
                pageIndex++;
                doWork(new PageCallback(), false);
            } else {
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                ToastUtils.showRes(R.string.none_more);
            }
        }
    }

    public class ItemClickListener implements BaseRecycleView.OnItemClickListener {

        @Override
        public void onItemClick(int pos) {
            // Taps act only when the list shown belongs to the logged-in user; on anyone else's
            // list a tap does nothing.
            if (toUserId != AppPrefs.getInstance().getUser().getUserId()) {
                return;
            }

            // The id is kept in a field rather than passed in, because UserDetailCallback reads it
            // twice: once to build the request and again to check the response.
            selectedUserId = users.get(pos).getUserId();
            doWork(new UserDetailCallback());
        }

        @Override
        public void onItemLongClick(int pos) {

        }
    }

    public class UserDetailCallback extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            return OkGo.get(ApiUrls.userInfoUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId", selectedUserId);
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showText(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            User user = User.parseFromJson(response.getData());
            // If another row was tapped before this response came back, selectedUserId has moved
            // on and this older response is dropped, so only the latest tap opens a profile.
            if (user.getUserId() == selectedUserId) {
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                // The raw data string is passed on, not the parsed User.
                intent.putExtra("user", response.getData());
                startActivity(intent);
            }
        }
    }

    public class PageCallback extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            return OkGo.get(ApiUrls.followListUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId", toUserId)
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
            ((FansAndFollowsActivity) getActivity()).updateTabCount(2, page.getTotal());

            // The page's data is turned back into JSON and parsed as an array, so each element can
            // be parsed into a User on its own.
            JsonArray jsonArray = JsonUtil.parseArray(JsonUtil.toJson(page.getData()));
            // An empty page leaves users and the adapter untouched and skips the list's completion
            // calls; only the refresh layout's indicators were stopped above.
            if (jsonArray.size() > 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    users.add(User.parseFromJson(jsonArray.get(i).getAsJsonObject().toString()));
                }

                adapter.setUsers(users);
                // The page index echoed by the server, not pageIndex, decides which completion
                // call the list gets.
                if (page.getPageIndex() == 1) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete(true);
                }
            }
        }
    }
}
