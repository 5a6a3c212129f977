/*
 * Shows anchors from the anchorListUrl endpoint in a two-column grid, 20 at a time, with
 * pull-to-refresh and load-more, and opens UserInfoActivity for a tapped anchor. After
 * BaseFragment calls init for the layout and initWeight for the views, initData attaches the
 * adapter and listeners and requests page 1. The listeners set the shared page field and start a
 * new AnchorListCallback. That callback reads page while building its request; on success it
 * appends the parsed anchors to anchors, updates pages and gives the list to the adapter. The
 * inner classes work on the fragment's live fields, not on copies.
 */
package app.home.fragment;

import android.support.annotation.NonNull;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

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

import app.adapter.RecommendAdapter;
import app.base.BaseFragment;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.image.ToastUtils;
import app.ui.self.GridDividerDecoration;
import app.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-column grid of anchors. anchors accumulates every page loaded since the last refresh.
 */
public class NewAnchorFragment extends BaseFragment {

    /**
     * Assigned in initWeight. initData and every listener assume it is already set.
     */
    public SmartRefreshLayout refreshLayout;
    public BaseRecycleView recyclerView;
    public RecommendAdapter adapter;

    /**
     * page is 1-based. pages is the total page count from the latest response and stays 0 until
     * one arrives.
     */
    public int page = 1;
    /**
     * Sent as pageSize with every list request.
     */
    public int pageSize = 20;
    public int pages = 0;

    /**
     * ItemClickListener maps a tapped position back to an element of this list.
     */
    public List<AnchorInfo> anchors = new ArrayList<>();

    @Override
    public void initData() {
        adapter = new RecommendAdapter(getContext());
        adapter.setListener(new ItemClickListener());
        // recyclerView must already have been assigned by initWeight when this runs.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),2));
        recyclerView.addItemDecoration(new GridDividerDecoration(20,0,0,0));
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new RefreshListener());
        refreshLayout.setOnLoadMoreListener(new LoadMoreListener());

        // Page 1 is requested as soon as setup finishes. page starts at 1, so no reset is needed
        // first.
        doWork(new AnchorListCallback(),false);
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

    public class RefreshListener implements com.scwang.smartrefresh.layout.listener.OnRefreshListener{

        @Override
        public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
            // The list is cleared before the request so the response appends to an empty list.
            page = 1;
            anchors.clear();
            // Completes recyclerView's own refresh state at once. refreshLayout's indicator stops
            // when the callback reports back.
            recyclerView.refreshComplete();
            doWork(new AnchorListCallback(),false);
        }
    }

    public class LoadMoreListener implements com.scwang.smartrefresh.layout.listener.OnLoadMoreListener{
        @Override
        public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
            // Stops once the next page would pass pages. Example: with pages 3 and page 3, nothing
            // is requested and the "none more" toast shows. Before any response pages is 0, so no
            // further page is requested.
            if((page + 1) > pages){
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                ToastUtils.showMessageRes(R.string.none_more);
            }else{
                // page is raised before the request because createRequest reads the field when the
                // request is built.
                page ++;
                doWork(new AnchorListCallback(),false);
            }
        }
    }

    /**
     * Each page load uses a new instance, and every instance shares page, pages and anchors with
     * the fragment.
     */
    public class AnchorListCallback extends BaseHttpWork{

        @Override
        public void onError2(Error err) throws Exception {
            ToastUtils.showMessage(err.getMessage());
            // Both finish calls run because a failure can follow either a refresh or a load-more.
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
            // A failed load-more gives its page back, so the next load-more asks for it again.
            if(page > 1){
                page --;
            }
        }

        @Override
        public void onResponse(ApiResponse res) throws Exception {
            // The indicators stop as successful before the body is parsed.
            refreshLayout.finishRefresh(true);
            refreshLayout.finishLoadMore(true);

            Page p = Page.parseFromJson(res.getData());
            // Total pages is refreshed from every response, so the load-more limit follows the
            // server.
            pages = p.getPages();

            // The page's data is turned back into JSON and parsed as an array, so each entry can
            // be read by AnchorInfo.parseFromJson.
            JsonArray array = JsonUtil.parseArray(JsonUtil.toJson(p.getData()));
            if(array.size() > 0){
                for(int i=0;i < array.size() ; i++){
                    // Entries are appended: with 20 per page, loading a second page takes anchors
                    // from 20 to 40 items.
                    anchors.add(AnchorInfo.parseFromJson(array.get(i).getAsJsonObject().toString()));
                }
                // The full accumulated list is passed each time, not only the new page.
                adapter.setAnchors(anchors);
                // The page index in the response, not the local field, decides which completion
                // call is made.
                if(p.getPageIndex() == 1){
                    recyclerView.refreshComplete();
                }else {
                    recyclerView.loadMoreComplete(true);
                }
            }
        }

        @Override
        public Request createRequest() throws Exception {
            // page is read at build time, so the value the listener set just before doWork is the
            // one sent.
            return OkGo.<String>get(ApiUrls.anchorListUrl)
                    .params("token", AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("pageIndex",page)
                    .params("pageSize",pageSize);
        }
    }

    public class ItemClickListener implements BaseRecycleView.OnItemClickListener{
        @Override
        public void onItemClick(int position) {
            // Positions count header rows. Example: with one header, position 3 maps to
            // anchors[2].
            final int i = position - recyclerView.getHeaderCount();

            // The profile screen opens only after this request succeeds.
            doWork(new UserInfoCallback(anchors.get(i).getUserId()));
        }

        @Override
        public void onItemLongClick(int pos) {

        }
    }

    /**
     * Fetches the clicked anchor's profile and passes the raw response data to UserInfoActivity as
     * the "user" extra.
     */
    public class UserInfoCallback extends BaseHttpWork{
        /**
         * The tapped anchor's id, sent as toUserId.
         */
        public long userId;
        public UserInfoCallback(long userId){
            this.userId = userId;
        }

        @Override
        public void onError2(Error err) throws Exception {
            // A failure shows the message and opens nothing.
            ToastUtils.showMessage(err.getMessage());
        }

        @Override
        public void onResponse(ApiResponse res) throws Exception {
            Intent i = new Intent(getContext(), UserInfoActivity.class);
            // The response data reaches the activity unparsed.
            i.putExtra("user",res.getData());
            startActivity(i);
        }

        @Override
        public Request createRequest() throws Exception {
            // userId is the signed-in user from AppPrefs; toUserId is the tapped anchor.
            return OkGo.<String>get(ApiUrls.userInfoUrl)
                    .params("token",AppPrefs.getInstance().getToken())
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("toUserId",userId);
        }
    }
}
