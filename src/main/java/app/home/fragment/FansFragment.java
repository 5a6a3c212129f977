/*
 * Lists the fans of the user named by the hosting activity's toUserId extra, in pages of 100, with
 * pull-to-refresh and load-more. initData wires the adapter and listeners to views found by
 * initWeight and requests the first page when toUserId is non-zero. FansPageCallback appends each
 * page to the shared users list, hands the whole list to the adapter and updates the activity's
 * tab count. pageIndex and pageCount decide when load-more may request another page. Tapping a row
 * opens that fan's profile through UserInfoCallback, but only on the logged-in user's own list.
 */
package app.home.fragment;

import android.support.annotation.NonNull;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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

import app.adapter.UserLookAdapter;
import app.base.BaseFragment;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.ToastUtils;
import app.util.JsonUtil;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class FansFragment extends BaseFragment implements BaseRecycleView.OnItemClickListener {

    public BaseRecycleView fansList;
    public SmartRefreshLayout refreshLayout;
    public UserLookAdapter adapter;
    /**
     * 0 means no target user, and in that case initData requests nothing.
     */
    public long toUserId = 0;
    /**
     * Set on each row tap and read by UserInfoCallback both for the request and for the response
     * check.
     */
    public long clickedUserId;


    /**
     * 1-based index of the page last requested. pageCount holds the total number of pages from the
     * latest response.
     */
    public int pageIndex = 1;
    public int pageSize = 100;
    public int pageCount = 0;
    /**
     * Collects every loaded page in order, and the adapter is handed this same list.
     */
    public List<User> users = new ArrayList<>();

    @Override
    public void onItemClick(int pos) {
        // Rows open only when toUserId is the logged-in user's own id.
        if (toUserId != AppPrefs.getInstance().getUser().getUserId()) return;
        User user = users.get(pos);
        clickedUserId = user.getUserId();
        doWork(new UserInfoCallback());

    }

    @Override
    public void onItemLongClick(int pos) {

    }


    @Override
    public void initData() {

        // Read from the hosting activity's intent; a missing extra gives 0.
        toUserId = getBaseActivity().getIntent().getLongExtra("toUserId", 0);

        adapter = new UserLookAdapter(getActivityContext());
        adapter.setListener(this);
        fansList.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        fansList.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshListener());
        refreshLayout.setOnLoadMoreListener(new LoadMoreListener());

        if (toUserId != 0) {
            doWork(new FansPageCallback());
        }

    }

    @Override
    public void initWeight() {
        refreshLayout = findViewById(R.id.refreshLayout);
        fansList = findViewById(R.id.fans_list);
    }

    @Override
    public void initWeightClick(View v) {
        super.initWeightClick(v);
    }

    @Override
    public void init() {
        setLayoutId(R.layout.fragment_fans);
    }


    public class RefreshListener implements OnRefreshListener {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // Restarts from page 1 and clears the accumulated users (and their rows) before
            // requesting again.
            pageIndex = 1;
            users.clear();
            fansList.refreshList();
            doWork(new FansPageCallback(), false);
        }
    }

    public class LoadMoreListener implements OnLoadMoreListener {

        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            // With pageCount 3 and pageIndex 2, page 3 is requested. At pageIndex 3 the check
            // fails, both spinners stop and a no-more toast is shown.
            if (pageIndex + 1 <= pageCount) {
                pageIndex++;
                doWork(new FansPageCallback(), false);

            } else {
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                ToastUtils.show(R.string.none_more);
            }

        }
    }

    public class FansPageCallback extends BaseHttpWork {
        @Override
        public void onError2(Error error) throws Exception {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
            ToastUtils.show(error.getMessage());
            // A failed load-more gives its page back, so the next load-more asks for it again.
            if (pageIndex > 1) {
                pageIndex--;
            }
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {

            // Stops both spinners, since either a refresh or a load-more may have started this
            // request.
            refreshLayout.finishRefresh(true);
            refreshLayout.finishLoadMore(true);

            Page page = Page.parseFromJson(response.getData());
            // Updated from every response, so load-more's limit follows the latest reported page
            // total. The next step casts the activity to FansAndFollowsActivity, so this fragment
            // must be hosted there.
            pageCount = page.getPages();

            ((FansAndFollowsActivity) getActivity()).updateTabCount(1, page.getTotal());

            JsonArray jsonArray = JsonUtil.parseArray(JsonUtil.toJson(page.getData()));
            // An empty page adds nothing and leaves the list view as it was.
            if (jsonArray.size() > 0) {

                for (int i = 0; i < jsonArray.size(); i++) {

                    JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();

                    User user = User.parseFromJson(jsonObject.toString());
                    users.add(user);
                }

                adapter.setUsers(users);
                // Uses the page index from the response, not pageIndex. Page 1 redraws the whole
                // list, and later pages are added with loadMore(true).
                if (page.getPageIndex() == 1) {
                    fansList.refreshList();
                } else {
                    fansList.loadMore(true);

                }

            }

        }

        @Override
        public Request createRequest() throws Exception {

            return OkGo.<ApiResponse>get(ApiUrls.fansListUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId", toUserId)
                    .params("pageIndex", pageIndex)
                    .params("pageSize", pageSize);
        }

    }


    public class UserInfoCallback extends BaseHttpWork {
        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.show(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // 打开用户资料界面
            User user = User.parseFromJson(response.getData());

            // Opens the profile only if the response belongs to the row tapped last, because
            // clickedUserId changes on every tap.
            if (user.getUserId() == clickedUserId) {

                Intent intent = new Intent(getActivityContext(), UserInfoActivity.class);
                intent.putExtra("user", response.getData());
                openActivity(intent);

            }

        }

        @Override
        public Request createRequest() throws Exception {

            // Targets clickedUserId and sends the stored token and the logged-in user's id.
            return OkGo.<ApiResponse>get(ApiUrls.userInfoUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId", clickedUserId);
        }
    }


}
