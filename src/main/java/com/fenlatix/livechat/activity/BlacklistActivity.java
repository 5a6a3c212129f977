/*
 * Blacklist screen: lists blocked users page by page and lets them be removed one at a time.
 * Pull-to-refresh resets the paging and clears the list, load-more requests the next page only
 * while pages remain, and both go through LoadBlacklistCallback. That callback appends each page
 * to the shared users list and pushes the whole list to the adapter. Removal calls the server and,
 * when that succeeds, drops the matching entry from the same list.
 */
package com.fenlatix.livechat.activity;

import android.support.annotation.NonNull;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import app.adapter.BlacklistAdapter;
import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.ToastUtils;
import app.util.JsonUtil;

import com.google.gson.JsonArray;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.Page;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.views.BaseRecycleView;
import com.fenlatix.livechat.views.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class BlacklistActivity extends BaseActivity {

    //topbar
    public TopBar topBar;

    //两个View
    public SmartRefreshLayout refreshLayout;
    public BaseRecycleView blackListView;

    //adapter
    public BlacklistAdapter adapter;

    //分页信息
    public int pageIndex = 1;
    /**
     * Each request asks for up to 100 users, so most lists fit on the first page.
     */
    public int pageSize = 100;
    /**
     * Stays 0 until the first response arrives, so a load-more before then sees 2 > 0 and stops at
     * once.
     */
    public int pageCount = 0;
    /**
     * Holds every page loaded so far; refresh empties it and each response appends to it.
     */
    public List<User> users = new ArrayList<>();

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_blacklist);
    }

    @Override
    public void initData() {
        topBar.setAttachActiviy(this);
        blackListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BlacklistAdapter(this);
        blackListView.setAdapter(adapter);
        //监听刷新加载接口
        refreshLayout.setOnRefreshListener(new RefreshListener());
        refreshLayout.setOnLoadMoreListener(new LoadMoreListener());
        //加载数据
        doWork(new LoadBlacklistCallback());
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        refreshLayout = getView(R.id.refreshLayout);
        blackListView = getView(R.id.blackList);
    }

    @Override
    public void initWeightClick(View view) {

    }

    //刷新监听器
    public class RefreshListener implements com.scwang.smartrefresh.layout.listener.OnRefreshListener {

        @Override
        public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
            //重新初始化分页信息
            pageIndex = 1;
            users.clear();
            doWork(new LoadBlacklistCallback(), false);
        }
    }
    // 加载更多监听器
    public class LoadMoreListener implements com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {

        @Override
        public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
            // Example: with pageCount 3 and pageIndex 3, 4 > 3 so no request is made and the "no
            // more" toast is shown instead.
            if (pageIndex + 1 <= pageCount){
                pageIndex++;
                doWork(new LoadBlacklistCallback(), false);
            }else {
                // Both finish calls are made because the layout may be in either the refresh or
                // the load-more state when this branch runs.
                refreshlayout.finishRefresh(false);
                refreshlayout.finishLoadMore(false);
                ToastUtils.showAppRes(R.string.none_more);
            }
        }
    }
    /**
     * 加载 黑名单信息
     */
    public class LoadBlacklistCallback extends BaseHttpWork{
        @Override
        public Request createRequest() throws Exception {
            return OkGo.<ApiResponse>get(ApiUrls.BLACKLIST)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId", AppPrefs.getInstance().getUser().getUserId())
                    .params("pageIndex", pageIndex)
                    .params("pageSize", pageSize);
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            refreshLayout.finishRefresh(true);
            refreshLayout.finishLoadMore(true);
            Page page = Page.parseFromJson(response.getData());
            // The total page count from the server is what the load-more check compares against.
            pageCount = page.getPages();
            // The page data is turned back into JSON text and parsed as an array so that each
            // element can be read as a User.
            JsonArray innerArray = JsonUtil.parseArray(JsonUtil.toJson(page.getData()));
            // An empty page adds nothing and leaves the adapter and list view untouched; only the
            // refresh indicators above are finished.
            if (innerArray.size() > 0 ){
                for (int i = 0; i < innerArray.size(); i++){
                    users.add(User.parseFromJson(innerArray.get(i).getAsJsonObject().toString()));
                }
                adapter.setUsers(users);
                // The page index reported by the server, not the local pageIndex, decides whether
                // this counts as a refresh or a load-more.
                if (page.getPageIndex() == 1){
                    blackListView.refreshComplete();
                }else {
                    blackListView.loadMoreComplete(true);//加载结束
                }
            }
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
            ToastUtils.showAppText(error.getMessage());
        }
    }
    /**
     * 从黑名单移出某个用户
     */
    public void removeFromBlacklist(long userId){
        // The list is updated only from the callback's success path, so a failed removal leaves
        // the entry on screen.
        doWork(new RemoveBlacklistCallback(userId));
    }
    /**
     * 从黑名单移出的接口回调
     */
    public class RemoveBlacklistCallback extends BaseHttpWork {

        public long toUserId;

        public RemoveBlacklistCallback(long toUserId) {
            this.toUserId = toUserId;
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<ApiResponse>get(ApiUrls.REMOVE_BLACKLIST)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId", toUserId);
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            ToastUtils.showAppRes(R.string.cancel_suc);
            //更新用户列表
            boolean exits = false;
            // Only the first user with a matching id is removed, and the loop stops there because
            // removal shifts the later indices.
            for (int i = 0; i < users.size(); i++) {
                if (toUserId == users.get(i).getUserId()) {
                    users.remove(i);
                    exits = true;
                    break;
                }
            }
            // If the id is not in the loaded pages, the server call still succeeded but the
            // adapter is not touched.
            if (exits) {
                adapter.setUsers(users);
                blackListView.loadMoreComplete(true);
            }
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            ToastUtils.showAppText(error.getMessage());
        }
    }
}
