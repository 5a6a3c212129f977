/*
 * Lists users in a two-column grid with pull-to-refresh and paging, and opens a user's profile
 * when a cell is tapped. pageIndex and totalPages drive the paging: a refresh resets to page 1 and
 * clears the list, and a load-more advances one page. UserPageCallback appends each page and
 * stores the server's page count. A tap fetches details through UserDetailCallback, which opens
 * UserInfoActivity only when the returned user is the one that was tapped.
 */
package app.home.fragment;

import android.support.annotation.NonNull;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import app.adapter.AnchorAdapter;
import app.base.BaseFragment;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.ToastUtils;
import app.ui.self.GridDividerDecoration;
import app.util.JsonUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.UserInfoActivity;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.BaseRecycleView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class UserListFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;

    private BaseRecycleView recyclerView;
    private AnchorAdapter adapter;

    /**
     * 1-based number of the page to request next; createRequest reads it when each request is
     * built.
     */
    private int pageIndex = 1;
    private int pageSize = 20;

    private List<User> users = new ArrayList<>();
    /**
     * Stays 0 until the first response, so any earlier load-more stops with the none-more message.
     */
    private int totalPages = 0;


    @Override
    public void initData() {
        adapter = new AnchorAdapter(getContext());
        adapter.setListener(new UserItemClickListener());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new GridDividerDecoration(10, 0, 0, 0));
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new UserRefreshListener());
        refreshLayout.setOnLoadMoreListener(new UserLoadMoreListener());

        doWork(new UserPageCallback(), false);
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

    class UserItemClickListener implements BaseRecycleView.OnItemClickListener {

        @Override
        public void onItemClick(int position) {
            // The tapped position is used directly as the index into users, with no header offset.
            doWork(new UserDetailCallback(users.get(position).getUserId()));
        }

        @Override
        public void onItemLongClick(int position) {

        }
    }

    class UserRefreshListener implements com.scwang.smartrefresh.layout.listener.OnRefreshListener {

        @Override
        public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
            // Reset and cleared before the request, so page 1 is asked for and its rows are not
            // appended after old ones.
            pageIndex = 1;
            users.clear();
            recyclerView.refreshComplete();
            doWork(new UserPageCallback(), false);
        }
    }

    class UserLoadMoreListener implements com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {

        @Override
        public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
            // With totalPages 4 and pageIndex 4, 5 > 4 ends the load here and no request is sent.
            if (pageIndex + 1 > totalPages) {
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                ToastUtils.showToast(R.string.none_more);
                return;
            }
            // Incremented before the request because createRequest reads pageIndex.
            pageIndex++;
            doWork(new UserPageCallback(), false);
        }
    }

    class UserPageCallback extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            // toUserId carries the signed-in user's own id, the same value as userId.
            return OkGo.get(ApiUrls.userListUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId", AppPrefs.getInstance().getUser().getUserId())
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

            JsonObject object = JsonUtil.parseObject(response.getData());
            // The page count is read from a "pages" field that the response must carry, while the
            // "data" rows are optional.
            totalPages = object.get("pages").getAsInt();

            // Without a "data" field nothing is appended and the adapter keeps what it had.
            if (object.has("data")) {
                JsonArray array = object.get("data").getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    User user = User.parseFromJson(array.get(i).getAsJsonObject().toString());
                    users.add(user);
                }
                adapter.setUsers(users);
                // refreshComplete is called after every page, load-more pages included.
                recyclerView.refreshComplete();
            }
        }

    }

    class UserDetailCallback extends BaseHttpWork {

        private long targetUserId;

        public UserDetailCallback(long targetUserId) {
            this.targetUserId = targetUserId;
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
            // The response is parsed only to compare ids; a reply for a different user than the
            // one tapped opens nothing.
            User anchor = User.parseFromJson(response.getData());
            if (anchor.getUserId() == targetUserId) {
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                intent.putExtra("user", response.getData());
                startActivity(intent);
            }
        }
    }
}
