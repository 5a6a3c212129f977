package app.home.fragment;

import a.b.a.f0;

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

/**
 * Ranked list of users for one type, with a header row above the items.
 */
public class RankFragment extends BaseFragment {

    public View header;
    public BaseRecycleView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public RankAdapter adapter;

    public int type;


    public int page = 1;
    public int pageSize = 100;
    public int totalCount = 0;

    public List<User> users = new ArrayList<>();

    /**
     * type is put in the argument bundle under "type", which initWeight reads back.
     */
    public static RankFragment newInstance(int type){
        Bundle args = new Bundle();
        args.putInt("type",type);
        RankFragment fragment = new RankFragment();
        fragment.G1(args);
        return fragment;
    }

    @Override
    public void initData() {
        adapter = new RankAdapter(t());
        adapter.setListener(new ItemClickListener());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(t()));
        // Uses the header inflated in initWeight, so initWeight has to run before initData.
        recyclerView.addHeaderView(header);
        refreshLayout.k0(new RefreshListener());
        refreshLayout.A(new LoadMoreListener());
    }

    @Override
    public void initWeight() {
        // Without arguments, type stays 0.
        if(r() != null){
            type = r().getInt("type");
        }

        refreshLayout = (SmartRefreshLayout) findViewById2(R.id.refreshLayout);
        recyclerView =(BaseRecycleView) findViewById2(R.id.rank_list);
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

    public class RefreshListener implements d.i.a.a.i.d_2{

        @Override
        public void c(d.i.a.a.c.j refreshLayout) {

        }
    }

    public class LoadMoreListener implements d.i.a.a.i.b_2{
        @Override
        public void l(@f0 d.i.a.a.c.j refreshLayout) {

        }
    }
}
