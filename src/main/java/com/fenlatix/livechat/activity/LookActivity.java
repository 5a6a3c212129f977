/*
 * Shows the list of people who looked at the signed-in user, loaded from the server in pages of up
 * to 100 records keyed by a time cursor. initWeight binds the views, and initData then uses them
 * to wire the adapter and the refresh listeners before firing the first LookListRequest.
 * Pull-to-refresh empties the list and resets the cursor to now, while load-more reuses the cursor
 * left by the previous response, so every request shares the looks list and lastTime. Tapping a
 * row fetches that user's profile and opens UserInfoActivity with it.
 */
package com.fenlatix.livechat.activity;

import android.support.annotation.NonNull;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonArray;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.LookMe;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.BaseRecycleView;
import com.fenlatix.livechat.views.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import app.adapter.LookMeAdapter;
import app.base.BaseActivity;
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

public class LookActivity extends BaseActivity {
    private TopBar topBar;
    private SmartRefreshLayout refreshLayout;
    private BaseRecycleView listView;

    private LookMeAdapter adapter;

    /**
     * Time cursor sent as the until parameter; set to the current time before a first or refreshed
     * load and moved to the last record's time after each non-empty page.
     */
    private long lastTime;
    private int pageSize = 100;
    /**
     * Rows in display order; item clicks index into this list by position, so it must stay aligned
     * with what the adapter shows.
     */
    private List<LookMe> looks = new ArrayList<>();

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_look);
    }

    @Override
    public void initData() {
        topBar.setAttachActiviy(this);

        adapter = new LookMeAdapter(this);
        adapter.setListener(new LookItemClickListener());
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new LookRefreshListener());
        refreshLayout.setOnLoadMoreListener(new LookLoadMoreListener());
        lastTime = System.currentTimeMillis();
        doWork(new LookListRequest());
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        refreshLayout = getView(R.id.refreshLayout);
        listView = getView(R.id.lookList);
    }

    @Override
    public void initWeightClick(View view) {
        super.initWeightClick(view);
    }

    private class LookRefreshListener implements OnRefreshListener {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // Clearing first makes beforeSize 0 in onResponse, so the reloaded page replaces the
            // list with a full redraw instead of being appended. The emptied list is shown at once,
            // so no old row stays on screen if the reload fails or brings nothing.
            looks.clear();
            listView.notifyDataChanged();
            lastTime = System.currentTimeMillis();
            doWork(new LookListRequest(), false);
        }
    }

    private class LookLoadMoreListener implements OnLoadMoreListener {
        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            // Leaves lastTime and looks untouched, so the request continues from where the
            // previous page ended and its rows are appended after the existing ones.
            doWork(new  LookListRequest(), false);
        }
    }

    class LookListRequest extends BaseHttpWork {
        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showMessage(error.getMessage());

            // Both spinners are closed whichever gesture started the request, so neither stays
            // running after a failure.
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }

        @Override
        public void onResponse(ApiResponse resp) throws Exception {
            refreshLayout.finishRefresh(true);
            refreshLayout.finishLoadMore(true);

            // The size before appending picks the redraw below: 0 means a first or refreshed load
            // that needs a full redraw, otherwise only new rows are appended; with 100 rows shown
            // and 100 more received, beforeSize is 100 and notifyDataAppended is used.
            int beforeSize = looks.size();
            if (!TextUtils.isEmpty(resp.getData())) {
                JsonArray array = JsonUtil.parseArray(resp.getData());
                if (array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        looks.add(LookMe.parseFromJson(array.get(i).getAsJsonObject().toString()));
                    }
                    // the next page starts before the last loaded record
                    lastTime = looks.get(looks.size()-1).getLastTime();
                    adapter.setLooks(looks);

                    if (beforeSize == 0 || beforeSize == looks.size()) {
                        listView.notifyDataChanged();
                    } else {
                        listView.notifyDataAppended(true);
                    }
                } else {
                    // An empty array and empty data both end with the same no-more message and
                    // leave lastTime and the list unchanged.
                    ToastUtils.showResource(R.string.none_more);
                }
            } else {
                ToastUtils.showResource(R.string.none_more);
            }
        }

        @Override
        public Request createRequest() throws Exception {
            // Asks for up to pageSize records up to the lastTime cursor, identified by the stored
            // token and the signed-in user's id.
            return OkGo.<ApiResponse>get(ApiUrls.lookListUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("until", lastTime)
                    .params("size", pageSize);
        }

    }

    private class LookItemClickListener implements BaseRecycleView.OnItemClickListener {
        @Override
        public void onItemLongClick(int position) {

        }

        @Override
        public void onItemClick(int position) {
            // The looks entry at the tapped position decides whose profile is loaded.
            doWork(new UserInfoRequest(looks.get(position).getUserId()));
        }
    }

    class UserInfoRequest extends BaseHttpWork {
        private long userId;
        public UserInfoRequest(long userId) {
            this.userId = userId;
        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.showMessage(error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse resp) throws Exception {
            Intent intent = new Intent(LookActivity.this, UserInfoActivity.class);
            // The response data string is handed over unparsed under the user extra.
            intent.putExtra("user", resp.getData());
            LookActivity.this.startActivity(intent);
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<ApiResponse>get(ApiUrls.userInfoUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId", userId);
        }
    }
}
