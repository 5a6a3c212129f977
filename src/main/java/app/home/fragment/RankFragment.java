/*
 * Shows a ranked list of users in a refreshable RecyclerView with a header, one fragment per
 * ranking type given to newInstance. initWeight reads the type argument, finds the views and
 * inflates the header. initData then attaches the adapter, layout manager, header and the refresh
 * and load-more listeners to those views, so it needs initWeight to run first.
 */
package app.home.fragment;

import android.support.annotation.NonNull;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.views.BaseRecycleView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import app.adapter.RankAdapter;
import app.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class RankFragment extends BaseFragment {

    public View header;
    public BaseRecycleView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public RankAdapter adapter;

    /**
     * Ranking type read from the fragment arguments. It stays 0 when the fragment is built without
     * newInstance, because getArguments then returns null.
     */
    public int type;


    public int page = 1;
    public int pageSize = 100;
    public int totalCount = 0;

    public List<User> users = new ArrayList<>();

    /**
     * Keeps type in the arguments bundle rather than only in a field. When Android recreates the
     * fragment, it restores the arguments, and initWeight reads type back from them.
     */
    public static RankFragment newInstance(int type){
        Bundle args = new Bundle();
        args.putInt("type",type);
        RankFragment fragment = new RankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {
        adapter = new RankAdapter(getContext());
        adapter.setListener(new ItemClickListener());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The header is added to the list here, after the adapter is set, using the view that
        // initWeight inflated from header_rank.
        recyclerView.addHeaderView(header);
        refreshLayout.setOnRefreshListener(new RefreshListener());
        refreshLayout.setOnLoadMoreListener(new LoadMoreListener());
    }

    @Override
    public void initWeight() {
        if(getArguments() != null){
            type = getArguments().getInt("type");
        }

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView =(BaseRecycleView) findViewById(R.id.rank_list);
        // Only inflated here, not attached; initData adds it to recyclerView.
        header = inflateView(R.layout.header_rank);
    }

    @Override
    public void init() {
        setLayoutId(R.layout.fragment_rank);
    }

    @Override
    public void initWeightClick(View v) {
        super.initWeightClick(v);
    }

    public class ItemClickListener implements BaseRecycleView.OnItemClickListener{
        @Override
        public void onItemClick(int position) {
            recyclerView.getHeaderCount();
        }

        @Override
        public void onItemLongClick(int pos) {

        }
    }

    public class RefreshListener implements com.scwang.smartrefresh.layout.listener.OnRefreshListener{

        @Override
        public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {

        }
    }

    public class LoadMoreListener implements com.scwang.smartrefresh.layout.listener.OnLoadMoreListener{
        @Override
        public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {

        }
    }
}
